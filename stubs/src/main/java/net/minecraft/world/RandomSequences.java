// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world;

/** Named random sequences of a level; none is kept here. */
public class RandomSequences {
}
