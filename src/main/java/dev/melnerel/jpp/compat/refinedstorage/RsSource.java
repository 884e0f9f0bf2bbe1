/*
 * Exposes the Refined Storage network reachable from a block at a fixed position as an ItemSource,
 * reading and extracting through that network's StorageNetworkComponent. Each call re-resolves the
 * level, the node-container capability and the first container whose node is on a network, so
 * nothing is cached between calls. prepare and release delegate to a chunk lease created in the
 * constructor for the same position. The network, the storage, the identity and liveness are all
 * derived from resolveNetwork.
 */
package dev.melnerel.jpp.compat.refinedstorage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.storage.StorageNetworkComponent;
import com.refinedmods.refinedstorage.api.storage.Actor;
import com.refinedmods.refinedstorage.common.api.storage.PlayerActor;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.compat.LevelResolver;
import dev.melnerel.jpp.compat.SourceChunkLease;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Refined Storage network as an item source, accessed through its
 * {@link StorageNetworkComponent}. Resolved on every call by {@code pos}.
 * {@link ItemSource#prepare()} and {@code release()} hold a chunk lease on the source position.
 */
final class RsSource implements ItemSource {
    /**
     * Built from the same position and level resolver that the source resolves its network from.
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

    RsSource(GlobalPos pos, LevelResolver levels, @Nullable ServerPlayer player) {
        this.lease = new SourceChunkLease(pos, levels);
        this.pos = pos;
        this.levels = levels;
        this.player = player;
    }

    @Nullable
    private Network resolveNetwork() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            return null;
        }
        // The capability is queried with a null direction, so it is not tied to any face of the
        // block.
        NetworkNodeContainerProvider provider = level.getCapability(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), pos.pos(), null);
        if (provider == null) {
            return null;
        }
        // Containers are tried in the provider's order, and the first one whose node sits on a
        // network wins; nodes not joined to a network are skipped.
        for (InWorldNetworkNodeContainer container : provider.getContainers()) {
            Network network = container.getNode().getNetwork();
            if (network != null) {
                return network;
            }
        }
        return null;
    }

    @Nullable
    private StorageNetworkComponent resolveStorage() {
        Network network = resolveNetwork();
        // Null when no network is found or when the network offers no storage component.
        return network == null ? null : network.getComponent(StorageNetworkComponent.class);
    }

    /** The acting player when known, else the empty actor. */
    private Actor actor() {
        return player == null ? Actor.EMPTY : new PlayerActor(player);
    }

    @Override
    public long extract(ItemStack wanted, long count) {
        if (wanted.isEmpty() || count <= 0) {
            return 0;
        }
        StorageNetworkComponent storage = resolveStorage();
        if (storage == null) {
            return 0;
        }
        ItemResource resource = ItemResource.ofItemStack(wanted);
        // Simulating first limits the executed extraction to what the network reports it can give;
        // asking for 64 with 10 extractable simulates 10 and executes 10. The executed result is
        // what is returned and can still be lower than the simulation.
        long simulated = storage.extract(resource, count, Action.SIMULATE, actor());
        if (simulated <= 0) {
            return 0;
        }
        return storage.extract(resource, simulated, Action.EXECUTE, actor());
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
        StorageNetworkComponent storage = resolveStorage();
        if (storage == null) {
            return 0;
        }
        // Stored amount taken straight from the storage component, without checking that this
        // actor can extract it.
        return storage.get(ItemResource.ofItemStack(wanted));
    }

    @Override
    public long available(ItemStack wanted, long limit) {
        // Stored count capped at limit, reported only if at least one item can actually be extracted.
        StorageNetworkComponent storage = resolveStorage();
        // Missing storage, empty stacks and non-positive limits all fall through to 0.
        if (storage != null && !wanted.isEmpty() && limit > 0L) {
            ItemResource resource = ItemResource.ofItemStack(wanted);
            // With a limit of 16 and 100 stored this gives 16, and with a limit of 16 and 5 stored
            // it gives 5; a one-item simulated extract then confirms that the items are reachable.
            long count = Math.min(limit, storage.get(resource));
            return count > 0L && storage.extract(resource, 1L, Action.SIMULATE, actor()) > 0L ? count : 0L;
        }
        return 0L;
    }

    @Override
    public Object storageIdentity() {
        // The RS network itself, so sources on the same network share an identity; falls back
        // to this source.
        Network network = resolveNetwork();
        return network == null ? this : network;
    }

    @Override
    public boolean isAlive() {
        // Having a network is enough to count as alive; whether it has a storage component is not
        // checked.
        return resolveNetwork() != null;
    }

    @Override
    public String describe() {
        BlockPos p = pos.pos();
        // Stays 0 when no storage component resolves, so an unreachable network is described as 0
        // stored.
        long stored = 0;
        StorageNetworkComponent storage = resolveStorage();
        if (storage != null) {
            stored = storage.getStored();
        }
        // Renders text such as "RS @ 10,64,-3 minecraft:overworld (1200 stored)", using the
        // dimension's resource location.
        return "RS @ " + p.getX() + "," + p.getY() + "," + p.getZ()
                + " " + pos.dimension().location() + " (" + stored + " stored)";
    }
}
