// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** The slots of a container as an item handler. */
public class InvWrapper implements IItemHandler {
    private final Container container;

    public InvWrapper(Container container) {
        this.container = container;
    }

    @Override
    public int getSlots() {
        return container.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return container.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack held = container.getItem(slot);
        if (!held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) {
            return stack;
        }
        // Room ignores the container's own stack limit and canPlaceItem, and no setChanged call
        // follows the write; NeoForge's InvWrapper checks both and marks the container changed.
        int room = stack.getMaxStackSize() - held.getCount();
        int moved = Math.min(room, stack.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            container.setItem(slot, stack.copyWithCount(held.getCount() + moved));
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack held = container.getItem(slot);
        if (amount <= 0 || held.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, held.getCount());
        if (!simulate) {
            return container.removeItem(slot, taken);
        }
        return held.copyWithCount(taken);
    }
}
