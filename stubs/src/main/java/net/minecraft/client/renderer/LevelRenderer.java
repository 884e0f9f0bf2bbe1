// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Nothing is rendered: it records the areas marked for redrawing, and the line boxes a level render draws. */
public class LevelRenderer {
    @Nullable
    private static LevelRenderer rendering;
    private final Minecraft minecraft;
    private final List<AABB> dirty = new ArrayList<>();
    private final List<AABB> lineBoxes = new ArrayList<>();
    private Camera camera = new Camera();
    private int allChanged;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        dirty.add(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public void allChanged() {
        allChanged++;
    }

    public List<AABB> dirtyAreas() {
        return dirty;
    }

    public int allChangedCount() {
        return allChanged;
    }

    /** Renders a frame of the level seen from {@code camera}, posting each {@link RenderLevelStageEvent} stage. */
    public void renderLevel(Camera camera) {
        this.camera = camera;
        lineBoxes.clear();
        rendering = this;
        try {
            for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, new PoseStack(), camera));
            }
        } finally {
            rendering = null;
        }
    }

    /** Draws the edges of {@code box}, given relative to the camera; recorded in level coordinates. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        if (rendering != null) {
            rendering.lineBoxes.add(box.move(rendering.camera.getPosition()));
        }
    }

    /** The line boxes the last level render drew. */
    public List<AABB> lineBoxes() {
        return lineBoxes;
    }
}
