package dev.melnerel.jpp.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.compat.LevelResolver;
import dev.melnerel.jpp.compat.SourceChunkLease;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * AE2 grid node host as an item source. The grid node is resolved on every call; a missing or
 * offline node simply reads as an empty source. {@link ItemSource#prepare()} and
 * {@code release()} hold a chunk lease on the source position.
 */
final class Ae2Source implements ItemSource {
    /**
     * Built from the same pos and levels that every lookup below uses.
     */
    private final SourceChunkLease lease;

    @Override
    public boolean prepare() {
        return lease.prepare();
    }

    @Override
    public void release() {
        lease.release();
    }


    private final GlobalPos pos;
    private final LevelResolver levels;
    @Nullable
    private final ServerPlayer player;

    Ae2Source(GlobalPos pos, LevelResolver levels, @Nullable ServerPlayer player) {
        this.lease = new SourceChunkLease(pos, levels);
        this.pos = pos;
        this.levels = levels;
        this.player = player;
    }

    /**
     * Re-resolved on every call, so no node is kept between calls. A dimension that does not
     * resolve, or a host with no online node, yields null.
     */
    @Nullable
    private IGridNode resolveNode() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            return null;
        }
        return Ae2Probe.findOnlineNode(GridHelper.getNodeHost(level, pos.pos()));
    }

    @Nullable
    private MEStorage resolveInventory(IGridNode node) {
        IGrid grid = node.getGrid();
        if (grid == null) {
            return null;
        }
        return resolveInventory(grid);
    }

    /** The grid's storage service inventory, or {@code null} if the grid has none. */
    @Nullable
    private static MEStorage resolveInventory(IGrid grid) {
        IStorageService service = grid.getService(IStorageService.class);
        if (service == null) {
            return null;
        }
        return service.getInventory();
    }

    IActionSource source() {
        // Acts as the player when one is known, otherwise as an empty action source.
        return player == null ? IActionSource.empty() : IActionSource.ofPlayer(player);
    }

    @Override
    public long extract(ItemStack wanted, long count) {
        if (wanted.isEmpty() || count <= 0) {
            return 0;
        }
        IGridNode node = resolveNode();
        if (node == null) {
            return 0;
        }
        MEStorage inventory = resolveInventory(node);
        if (inventory == null) {
            return 0;
        }
        AEItemKey key = AEItemKey.of(wanted);
        // Simulate first, then modulate only the simulated amount, so the real extraction never
        // asks for more than the grid offered. For example, count 64 with 40 extractable simulates
        // 40 and then modulates 40.
        long simulated = inventory.extract(key, count, Actionable.SIMULATE, source());
        if (simulated <= 0) {
            return 0;
        }
        // Returns the modulated result, not the simulated one.
        return inventory.extract(key, simulated, Actionable.MODULATE, source());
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
        IGridNode node = resolveNode();
        if (node == null) {
            return 0;
        }
        MEStorage inventory = resolveInventory(node);
        if (inventory == null) {
            return 0;
        }
        // Stored count only. Unlike available(wanted, limit), this does not check that the action
        // source may extract.
        return inventory.getAvailableStacks().get(AEItemKey.of(wanted));
    }

    @Override
    public long available(ItemStack wanted, long limit) {
        // Stored count capped at limit, reported only if at least one item can actually be extracted.
        IGridNode node = resolveNode();
        // The node is resolved before the empty and limit checks, so the lookup runs even when the
        // answer is 0.
        if (node != null && !wanted.isEmpty() && limit > 0L) {
            MEStorage inventory = resolveInventory(node);
            if (inventory == null) {
                return 0L;
            }
            // For example, limit 16 with 100 stored gives 16, and with 5 stored gives 5.
            long count = Math.min(limit, inventory.getAvailableStacks().get(AEItemKey.of(wanted)));
            return count > 0L && inventory.extract(AEItemKey.of(wanted), 1L, Actionable.SIMULATE, source()) > 0L ? count
                    : 0L;
        }
        return 0L;
    }

    @Override
    public Object storageIdentity() {
        // The grid, so sources on the same grid share an identity; falls back to this source.
        IGridNode node = resolveNode();
        // Every call that finds no node returns this source, so such calls never share an identity
        // with another source.
        return node == null ? this : node.getGrid();
    }

    @Override
    public boolean isAlive() {
        IGridNode node = resolveNode();
        // Alive needs an online node with a grid; the storage service is not checked.
        return node != null && node.getGrid() != null;
    }

    @Override
    public String describe() {
        return Ae2Text.describe("AE2", pos);
    }
}
