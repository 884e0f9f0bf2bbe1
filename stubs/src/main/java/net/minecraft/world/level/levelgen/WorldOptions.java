// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
}
