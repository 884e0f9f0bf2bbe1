// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.color.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

public class ItemColors {
    private final Map<Item, ItemColor> itemColors = new ConcurrentHashMap<>();

    /** The vanilla colours: a grass block item has its block's colour without a level. */
    public static ItemColors createDefault(BlockColors blockColors) {
        ItemColors colors = new ItemColors();
        // Only the grass block item; the game also tints potions, dyed items and more.
        colors.register((stack, tint) -> blockColors.getColor(((BlockItem) stack.getItem()).getBlock().defaultBlockState(), null, null, tint),
                Blocks.GRASS_BLOCK);
        return colors;
    }

    /** -1 (no tint) when the item has no handler. */
    public int getColor(ItemStack stack, int tintIndex) {
        ItemColor color = itemColors.get(stack.getItem());
        return color == null ? -1 : color.getColor(stack, tintIndex);
    }

    public void register(ItemColor itemColor, ItemLike... items) {
        for (ItemLike item : items) {
            itemColors.put(item.asItem(), itemColor);
        }
    }
}
