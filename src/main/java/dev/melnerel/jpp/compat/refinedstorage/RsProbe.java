package dev.melnerel.jpp.compat.refinedstorage;

import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.compat.LevelResolver;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Refined Storage capability queries: locate the in-world network node at a block and wrap it
 * as an {@link ItemSource}.
 */
public final class RsProbe {
    private RsProbe() {}

    /**
     * True if {@code pos} hosts a RS network node container whose node belongs to a network.
     * Uses the null-direction capability query.
     */
    public static boolean isNetworkNodeAt(ServerLevel level, BlockPos pos) {
        // The side argument is null, so no face is chosen.
        NetworkNodeContainerProvider provider = level.getCapability(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), pos, null);
        if (provider == null) {
            return false;
        }
        // One container whose node is on a network is enough. A provider whose nodes are all
        // detached reads as no node.
        for (InWorldNetworkNodeContainer container : provider.getContainers()) {
            if (container.getNode().getNetwork() != null) {
                return true;
            }
        }
        return false;
    }

    /** Wraps the network reachable at {@code pos} as an item source. */
    public static ItemSource createSource(GlobalPos pos, LevelResolver levels, @Nullable ServerPlayer actorPlayer) {
        // Created with no check. RsSource looks the network up on each call, so a source for a
        // block without a node reads as empty.
        return new RsSource(pos, levels, actorPlayer);
    }
}
