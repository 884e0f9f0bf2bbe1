// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.Map;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public class BlockElement {
    public final Map<Direction, BlockElementFace> faces;
    public final boolean shade;

    /**
     * Only faces and shade are kept; the game's element also keeps from, to and rotation as
     * fields.
     */
    public BlockElement(Vector3f from, Vector3f to, Map<Direction, BlockElementFace> faces, BlockElementRotation rotation, boolean shade) {
        this.faces = faces;
        this.shade = shade;
        faces.forEach((side, face) -> face.uv().setMissingUv(uvsByFace(side, from, to)));
    }

    /** The default UVs of a face: the element's extent seen from that side. */
    private static float[] uvsByFace(Direction side, Vector3f from, Vector3f to) {
        return switch (side) {
            case DOWN -> new float[] {from.x(), 16.0F - to.z(), to.x(), 16.0F - from.z()};
            case UP -> new float[] {from.x(), from.z(), to.x(), to.z()};
            case NORTH -> new float[] {16.0F - to.x(), 16.0F - to.y(), 16.0F - from.x(), 16.0F - from.y()};
            case SOUTH -> new float[] {from.x(), 16.0F - to.y(), to.x(), 16.0F - from.y()};
            case WEST -> new float[] {from.z(), 16.0F - to.y(), to.z(), 16.0F - from.y()};
            case EAST -> new float[] {16.0F - to.z(), 16.0F - to.y(), 16.0F - from.z(), 16.0F - from.y()};
        };
    }
}
