// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.protocol;

/** A packet for a listener of type {@code T}. */
public interface Packet<T> {
}
