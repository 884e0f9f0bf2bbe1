// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) {
        super((byte) TAG_LONG, value);
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
