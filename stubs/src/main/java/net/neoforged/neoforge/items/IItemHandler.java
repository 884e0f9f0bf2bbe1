// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** Item slots that can be read, filled and emptied; with {@code simulate} nothing changes. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);
}
