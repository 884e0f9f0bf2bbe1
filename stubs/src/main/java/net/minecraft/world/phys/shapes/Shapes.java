// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** Whether {@code op} of the two shapes leaves anything. */
    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (first.isEmpty()) {
            return false;
        }
        if (second.isEmpty()) {
            return op == BooleanOp.ONLY_FIRST;
        }
        return op == BooleanOp.ONLY_FIRST ? !second.box.contains(first.box) : true;
    }
}
