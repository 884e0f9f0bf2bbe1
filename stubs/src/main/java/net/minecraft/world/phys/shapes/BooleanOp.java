// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    ONLY_FIRST,
    AND
}
