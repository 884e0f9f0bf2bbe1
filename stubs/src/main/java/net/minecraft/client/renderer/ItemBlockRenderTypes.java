// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

/** The layer a block's model is drawn in: glass is cut out, the other blocks here are solid. */
public class ItemBlockRenderTypes {
    public static ChunkRenderTypeSet getRenderLayers(BlockState state) {
        return ChunkRenderTypeSet.of(state != null && state.is(Blocks.GLASS) ? RenderType.cutout() : RenderType.solid());
    }
}
