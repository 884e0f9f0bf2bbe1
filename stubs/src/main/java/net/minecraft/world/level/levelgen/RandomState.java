// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.levelgen;

/** The noise state of a generator; opaque here. */
public final class RandomState {
}
