// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.stacks;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;

/** An item with its data components, without a count. */
public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    @Nullable
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    /** The item with its components, {@code count} of it. */
    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }
}
