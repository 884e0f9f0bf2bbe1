// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

/** Structures are not generated here; generators receive this as an opaque argument. */
public class StructureManager {
}
