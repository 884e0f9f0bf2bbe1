// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Each payload is sent as its own packet in this stub, unlike NeoForge, which wraps several
     * payloads into one bundle packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        player.connection.send(payload);
        for (CustomPacketPayload more : payloads) {
            player.connection.send(more);
        }
    }

    /** From the current client to the server. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        connection.send(payload);
        for (CustomPacketPayload more : payloads) {
            connection.send(more);
        }
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(chunk)) {
            sendToPlayer(player, payload, payloads);
        }
    }
}
