// Stand-in for Refined Storage (not available here): only what this mod calls.
package com.refinedmods.refinedstorage.common.support.resource;

import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An item with its data components (kept on a one-item copy of the stack), without a count. */
public record ItemResource(Item item, ItemStack stack) implements ResourceKey {
    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem(), stack.copyWithCount(1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource resource && ItemStack.isSameItemSameComponents(stack, resource.stack);
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }
}
