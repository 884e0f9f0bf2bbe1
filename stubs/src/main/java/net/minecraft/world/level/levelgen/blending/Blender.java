// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.levelgen.blending;

/** Old-terrain blending; none here. */
public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() {
        return EMPTY;
    }
}
