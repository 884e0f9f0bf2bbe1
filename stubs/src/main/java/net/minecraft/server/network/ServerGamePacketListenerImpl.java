// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.network;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The server end of a player's connection. Payloads cross it through their codecs; no client may be attached. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    @Nullable
    private ClientGamePacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void attach(@Nullable ClientGamePacketListener client) {
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        // There is no network here: the payload goes through NetworkRegistry.deliver straight to
        // the attached client, and with no client attached every message sent on this connection
        // is dropped.
        NetworkRegistry.deliver(payload, PacketFlow.CLIENTBOUND, player.server.registryAccess(), (received, handler) -> {
            if (client != null) {
                client.handleCustomPayload(received, handler);
            }
        });
    }

    public void sendChunk(LevelChunk chunk) {
        if (client != null) {
            client.handleLevelChunk(chunk);
        }
    }

    public void forgetChunk(ChunkPos pos) {
        if (client != null) {
            client.handleForgetLevelChunk(pos);
        }
    }

    public void sendRespawn(ServerLevel level) {
        if (client != null) {
            client.handleRespawn(level);
        }
    }

    public void sendSystemChat(Component message) {
        if (client != null) {
            client.handleSystemChat(message);
        }
    }
}
