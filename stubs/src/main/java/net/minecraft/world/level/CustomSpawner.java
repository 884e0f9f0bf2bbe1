// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

/** A spawner of special mobs (patrols, cats); none runs here. */
public interface CustomSpawner {
}
