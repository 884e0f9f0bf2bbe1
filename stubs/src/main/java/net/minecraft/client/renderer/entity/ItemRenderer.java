// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Picks item models (nothing is drawn): a block item has its block's model, another item its generated one. */
public class ItemRenderer {
    private final ModelManager modelManager;

    public ItemRenderer(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Minecraft uses every item's own item model here, block items too.
        BakedModel model = stack.getItem() instanceof BlockItem item
                ? modelManager.getBlockModelShaper().getBlockModel(item.getBlock().defaultBlockState())
                : modelManager.getItemModel(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        BakedModel resolved = model.getOverrides().resolve(model, stack, level instanceof ClientLevel client ? client : null, entity, seed);
        return resolved == null ? modelManager.getMissingModel() : resolved;
    }
}
