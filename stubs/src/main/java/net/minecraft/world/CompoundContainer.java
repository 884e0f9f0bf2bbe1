// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers seen as one, the slots of the first before those of the second (a double chest). */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < first.getContainerSize() ? first.getItem(slot) : second.getItem(slot - first.getContainerSize());
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < first.getContainerSize()) {
            first.setItem(slot, stack);
        } else {
            second.setItem(slot - first.getContainerSize(), stack);
        }
    }

    @Override
    public void clearContent() {
        first.clearContent();
        second.clearContent();
    }
}
