// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

/** A growable heap buffer packets are written to and read from. */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /**
     * Minecraft's wraps another buffer.
     */
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }
}
