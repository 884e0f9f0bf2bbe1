// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.ChestBlock;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /** The items of a block; every container block entity offers its slots, a double chest those of both halves. */
        public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.create("item_handler", IItemHandler.class, Direction.class);

        static {
            BLOCK.registerProvider((level, pos, state, blockEntity, side) -> blockEntity instanceof Container container
                    ? new InvWrapper(state != null && state.getBlock() instanceof ChestBlock chest ? ChestBlock.getContainer(chest, state, level, pos, true) : container) : null);
        }

        private ItemHandler() {
        }
    }
}
