// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

/** The area a generation step works on; opaque here, since only terrain filling runs. */
public class WorldGenRegion {
}
