// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Byte, short, int, long, float and double tags. */
public abstract class NumericTag implements Tag {
    final Number value;
    private final byte id;

    NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public Number getAsNumber() {
        return value;
    }

    public int getAsInt() {
        return value.intValue();
    }

    public long getAsLong() {
        return value.longValue();
    }

    public byte getAsByte() {
        return value.byteValue();
    }

    public float getAsFloat() {
        return value.floatValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte(value.byteValue());
            case TAG_SHORT -> output.writeShort(value.shortValue());
            case TAG_INT -> output.writeInt(value.intValue());
            case TAG_LONG -> output.writeLong(value.longValue());
            case TAG_FLOAT -> output.writeFloat(value.floatValue());
            default -> output.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_INT -> value.toString();
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            default -> value + "d";
        };
    }
}
