/*
 * Exposes the storage of the grid that a Wireless Access Point block entity at a fixed position is
 * linked to, as an ItemSource. Every public method re-resolves the level, the block entity and the
 * grid through resolveGrid and resolveInventory. Nothing is cached, so any break in that chain
 * reads as zero items or a dead source rather than an error.
 */
package dev.melnerel.jpp.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.compat.LevelResolver;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * An AE2 Wireless Access Point bound as an item source: it exposes the inventory of the grid
 * the access point is connected to. Resolved on every call; see {@link Ae2Probe#createSource}.
 */
final class Ae2WirelessBinding implements ItemSource {
    private final GlobalPos pos;
    private final LevelResolver levels;
    @Nullable
    private final ServerPlayer player;

    Ae2WirelessBinding(GlobalPos pos, LevelResolver levels, @Nullable ServerPlayer player) {
        this.pos = pos;
        this.levels = levels;
        this.player = player;
    }

    @Nullable
    private IGrid resolveGrid() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            return null;
        }
        // Only a block entity implementing IWirelessAccessPoint yields a grid; if the block has
        // been replaced or removed, the binding resolves to nothing.
        BlockEntity be = level.getBlockEntity(pos.pos());
        if (be instanceof IWirelessAccessPoint accessPoint) {
            // An inactive access point exposes no grid.
            if (!accessPoint.isActive()) {
                return null;
            }
            return accessPoint.getGrid();
        }
        return null;
    }

    @Nullable
    private MEStorage resolveInventory() {
        IGrid grid = resolveGrid();
        if (grid == null) {
            return null;
        }
        // A grid without a storage service has no inventory to read from or pull from.
        IStorageService service = grid.getService(IStorageService.class);
        if (service == null) {
            return null;
        }
        return service.getInventory();
    }

    /**
     * Reads and extractions are attributed to the acting player when one was supplied, otherwise
     * to an empty action source.
     */
    private IActionSource source() {
        return player == null ? IActionSource.empty() : IActionSource.ofPlayer(player);
    }

    @Override
    public long extract(ItemStack wanted, long count) {
        if (wanted.isEmpty() || count <= 0) {
            return 0;
        }
        MEStorage inventory = resolveInventory();
        if (inventory == null) {
            return 0;
        }
        AEItemKey key = AEItemKey.of(wanted);
        // Simulating first caps the real request at what the grid says it can hand over; asking
        // for 64 when 20 are extractable simulates 20, and only 20 are then modulated. The result
        // of the modulate call is returned and may still be lower.
        long simulated = inventory.extract(key, count, Actionable.SIMULATE, source());
        if (simulated <= 0) {
            return 0;
        }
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
        MEStorage inventory = resolveInventory();
        if (inventory == null) {
            return 0;
        }
        // Counts what the storage lists as available, without checking that this action source can
        // actually extract it.
        return inventory.getAvailableStacks().get(AEItemKey.of(wanted));
    }

    @Override
    public boolean isAlive() {
        // Alive means an active access point still yields a grid; the grid's storage service is
        // not checked here.
        return resolveGrid() != null;
    }

    @Override
    public String describe() {
        return Ae2Text.describe("AE2-WAP", pos);
    }
}
