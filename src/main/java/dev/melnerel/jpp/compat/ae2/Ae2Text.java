package dev.melnerel.jpp.compat.ae2;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;

/**
 * The description an AE2 source gives of itself, in the form of the other sources'.
 */
final class Ae2Text {
    private Ae2Text() {
    }

    static String describe(String label, GlobalPos pos) {
        BlockPos p = pos.pos();
        return label + " @ " + p.getX() + "," + p.getY() + "," + p.getZ() + " " + pos.dimension().location();
    }
}
