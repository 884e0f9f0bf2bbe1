// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super((byte) TAG_BYTE, value);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
