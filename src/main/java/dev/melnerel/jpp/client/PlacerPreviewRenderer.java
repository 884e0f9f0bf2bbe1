package dev.melnerel.jpp.client;

import dev.melnerel.jpp.gui.PlacerCache;
import dev.melnerel.jpp.network.JppPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Draws the ghost layer switched on by the console's Preview button: the outline of the box the focused placer
 * pastes into, as last sent by the server. Client-only.
 */
@EventBusSubscriber(modid = "justplatformplacer", value = Dist.CLIENT)
public final class PlacerPreviewRenderer {
    private PlacerPreviewRenderer() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        // Switches the layer off once the placer is gone.
        PlacerCache.validatePreview(level);
        if (!PlacerCache.showPreview(level.dimension())) return;

        JppPayloads.PlacementPreview preview = PlacerCache.preview();
        Vec3 camera = event.getCamera().getPosition();
        AABB box = AABB.encapsulatingFullBlocks(preview.origin(), preview.worldMax())
            .move(-camera.x, -camera.y, -camera.z);
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        LevelRenderer.renderLineBox(event.getPoseStack(), buffers.getBuffer(RenderType.lines()), box, 0.35F, 0.8F, 1.0F, 1.0F);
        buffers.endBatch(RenderType.lines());
    }
}
