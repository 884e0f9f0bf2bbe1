package dev.melnerel.jpp.compat.ae2;

import appeng.api.implementations.blockentities.IWirelessAccessPoint;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.compat.LevelResolver;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** AE2 probes: node lookup and item source creation. */
public final class Ae2Probe {
    /**
     * Static helpers only; never instantiated.
     */
    private Ae2Probe() {}

    /** True if the block at {@code pos} hosts an online AE2 grid node. */
    public static boolean isNodeHostAt(ServerLevel level, BlockPos pos) {
        return findOnlineNode(GridHelper.getNodeHost(level, pos)) != null;
    }

    /**
     * Returns the first <em>online</em> node exposed by {@code host}, checking the internal
     * null-facing node first and then every face, or {@code null} if none is online.
     * Package-private so {@link Ae2Source} can share it.
     */
    @Nullable
    static IGridNode findOnlineNode(@Nullable IInWorldGridNodeHost host) {
        if (host == null) {
            return null;
        }
        // The null-facing node is tried first, so a host that answers there never has its faces
        // queried.
        IGridNode node = host.getGridNode(null);
        if (online(node)) {
            return node;
        }
        for (Direction face : Direction.values()) {
            node = host.getGridNode(face);
            if (online(node)) {
                return node;
            }
        }
        return null;
    }

    /** Only an online node counts as a usable source. */
    private static boolean online(@Nullable IGridNode node) {
        return node != null && node.isOnline();
    }

    /**
     * A wireless access point at pos becomes an Ae2WirelessBinding. Anything else, including a
     * dimension that does not resolve, becomes an Ae2Source.
     */
    public static ItemSource createSource(GlobalPos pos, LevelResolver levels, @Nullable ServerPlayer actorPlayer) {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level != null) {
            BlockEntity be = level.getBlockEntity(pos.pos());
            // The block is checked once, at creation. If it changes later, the returned source
            // type stays the same.
            if (be instanceof IWirelessAccessPoint) {
                return new Ae2WirelessBinding(pos, levels, actorPlayer);
            }
        }
        return new Ae2Source(pos, levels, actorPlayer);
    }
}
