// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer for each render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The buffers of one frame; a batch is drawn when it is ended. Nothing is drawn here. */
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer buffer = new VertexConsumer() {
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffer;
        }

        public void endBatch(RenderType type) {
        }
    }
}
