// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Slots holding item stacks. */
public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    void clearContent();

    /** Takes up to {@code count} items out of {@code slot}. */
    default ItemStack removeItem(int slot, int count) {
        // A default here, where Minecraft leaves removeItem abstract; an emptied slot is set to
        // EMPTY.
        ItemStack stack = getItem(slot);
        ItemStack taken = stack.split(count);
        setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        return taken;
    }
}
