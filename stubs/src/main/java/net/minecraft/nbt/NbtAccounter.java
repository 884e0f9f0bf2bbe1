// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.nbt;

/** Counts the bytes read from a tag and refuses more than its quota. */
public final class NbtAccounter {
    private final long quota;
    private long used;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        used += bytes;
        if (used > quota) {
            throw new NbtAccounterException("Tried to read NBT tag that was too big; tried to allocate: " + used + " bytes where max allowed: " + quota);
        }
    }

    public static final class NbtAccounterException extends RuntimeException {
        public NbtAccounterException(String message) {
            super(message);
        }
    }
}
