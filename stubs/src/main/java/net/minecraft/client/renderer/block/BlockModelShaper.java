// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final ModelManager modelManager;
    private Map<BlockState, BakedModel> modelByStateCache = Map.of();

    public BlockModelShaper(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getBlockModel(BlockState state) {
        BakedModel model = modelByStateCache.get(state);
        return model == null ? modelManager.getMissingModel() : model;
    }

    public void replaceCache(Map<BlockState, BakedModel> modelByState) {
        // Copies here, unlike Minecraft, which keeps the given map; later edits go unseen.
        this.modelByStateCache = Map.copyOf(modelByState);
    }
}
