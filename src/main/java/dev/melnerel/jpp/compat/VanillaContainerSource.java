/*
 * Reads and drains a block's item handler capability at a fixed position, resolving the level and
 * handler again on every call instead of caching them. A chunk lease holds the surrounding chunks
 * between prepare and release. Counting and extraction match stacks by both item and components.
 * Identity is chosen so that both halves of a double chest, or sources receiving the same handler
 * object, count as one storage inside a composite.
 */
package dev.melnerel.jpp.compat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Container backed by the {@link IItemHandler} block capability. The handler is re-resolved on every call so a
 * replaced block or a reloaded chunk is picked up without stale references.
 */
public final class VanillaContainerSource implements ItemSource {

    /**
     * Owned by this source; prepare and release only delegate to it.
     */
    private final SourceChunkLease lease;
    private final GlobalPos pos;
    private final LevelResolver levels;

    @Override
    public boolean prepare() {
        return lease.prepare();
    }

    @Override
    public void release() {
        lease.release();
    }

    public VanillaContainerSource(GlobalPos pos, LevelResolver levels) {
        this.lease = new SourceChunkLease(pos, levels);
        this.pos = pos;
        this.levels = levels;
    }

    public GlobalPos pos() {
        return pos;
    }

    /**
     * Returns null when the dimension cannot be resolved or the block has no handler, which makes
     * isAlive false and every count and extraction zero.
     */
    private @Nullable IItemHandler handler() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            return null;
        }
        return level.getCapability(Capabilities.ItemHandler.BLOCK, pos.pos(), null);
    }

    @Override
    public long extract(ItemStack wanted, long count) {
        if (wanted.isEmpty() || count <= 0) {
            return 0;
        }
        IItemHandler handler = handler();
        if (handler == null) {
            return 0;
        }
        long remaining = count;
        long removedTotal = 0;
        int slots = handler.getSlots();
        for (int slot = 0; slot < slots && remaining > 0; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (inSlot.isEmpty() || !ItemStack.isSameItemSameComponents(inSlot, wanted)) {
                continue;
            }
            // Handler calls take int counts, so a huge request is clamped to Integer.MAX_VALUE per
            // slot.
            int want = (int) Math.min(remaining, Integer.MAX_VALUE);
            // Simulate first, then extract only what the simulation allowed.
            int simulated = handler.extractItem(slot, want, true).getCount();
            if (simulated <= 0) {
                continue;
            }
            int actuallyRemoved = handler.extractItem(slot, simulated, false).getCount();
            removedTotal += actuallyRemoved;
            remaining -= actuallyRemoved;
        }
        return removedTotal;
    }

    @Override
    public boolean contains(ItemStack wanted) {
        return available(wanted) > 0;
    }

    @Override
    public long available(ItemStack wanted) {
        if (wanted.isEmpty()) {
            return 0;
        }
        IItemHandler handler = handler();
        if (handler == null) {
            return 0;
        }
        long total = 0;
        int slots = handler.getSlots();
        for (int slot = 0; slot < slots; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, wanted)) {
                // Counts every matching stack even where the handler would refuse extraction; the
                // capped overload below counts only slots that can give at least one item.
                total += inSlot.getCount();
            }
        }
        return total;
    }

    @Override
    public long available(ItemStack wanted, long limit) {
        IItemHandler handler = handler();
        if (handler == null || wanted.isEmpty() || limit <= 0) {
            return 0;
        }

        long total = 0;
        // Example: with limit 20 and two matching slots of 16, it counts 16, then min(4, 16) = 4,
        // and stops at 20.
        for (int slot = 0; slot < handler.getSlots() && total < limit; slot++) {
            ItemStack inSlot = handler.getStackInSlot(slot);
            if (!ItemStack.isSameItemSameComponents(inSlot, wanted)) {
                continue;
            }
            // A matching slot counts only if one item can be simulated out of it, so slots that
            // refuse extraction contribute nothing.
            if (!handler.extractItem(slot, 1, true).isEmpty()) {
                total += Math.min(limit - total, inSlot.getCount());
            }
        }
        return total;
    }

    @Override
    public Object storageIdentity() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            return this;
        }
        BlockState state = level.getBlockState(pos.pos());
        // Both halves of a double chest share the identity of the lower-ordered half.
        if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
            BlockPos other = pos.pos().relative(ChestBlock.getConnectedDirection(state));
            return GlobalPos.of(pos.dimension(), other.compareTo(pos.pos()) < 0 ? other : pos.pos());
        }
        // Other blocks use the handler object itself as identity. With no level or no handler the
        // source is its own identity and is never merged.
        IItemHandler current = handler();
        return current != null ? current : this;
    }

    @Override
    public boolean isAlive() {
        return handler() != null;
    }

    @Override
    public String describe() {
        return "Container @ " + formatPos(pos.pos()) + " " + pos.dimension().location();
    }

    static String formatPos(BlockPos p) {
        return p.getX() + "," + p.getY() + "," + p.getZ();
    }
}
