// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    /** u1, v1, u2, v2; null until the element fills in its defaults. */
    public float[] uvs;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
    }

    public void setMissingUv(float[] uvs) {
        if (this.uvs == null) {
            this.uvs = uvs;
        }
    }
}
