// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** A client's end of its player's connection; what it receives runs with this client as the current one. */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** Sends a payload to the server, where it runs with this client's player. */
    public void send(CustomPacketPayload payload) {
        // The payload is handled on the server at once, on the calling thread; the real client
        // sends a packet over its connection instead.
        NetworkRegistry.deliver(payload, PacketFlow.SERVERBOUND, serverPlayer.server.registryAccess(),
                (received, handler) -> NetworkRegistry.handle(received, handler, serverPlayer));
    }

    private void asCurrent(Runnable action) {
        Minecraft previous = Minecraft.setInstance(minecraft);
        try {
            action.run();
        } finally {
            Minecraft.setInstance(previous);
        }
    }

    @Override
    public void handleCustomPayload(CustomPacketPayload payload, IPayloadHandler<CustomPacketPayload> handler) {
        asCurrent(() -> NetworkRegistry.handle(payload, handler, minecraft.player));
    }

    @Override
    public void handleLevelChunk(LevelChunk chunk) {
        if (minecraft.level != null && minecraft.level.server() == chunk.getLevel()) {
            minecraft.level.getChunkSource().replaceWithPacketData(chunk);
        }
    }

    @Override
    public void handleForgetLevelChunk(ChunkPos pos) {
        ClientLevel level = minecraft.level;
        LevelChunk dropped = level == null ? null : level.getChunkSource().drop(pos);
        if (dropped != null) {
            asCurrent(() -> NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(dropped, level)));
        }
    }

    @Override
    public void handleRespawn(ServerLevel level) {
        asCurrent(() -> {
            if (minecraft.level != null) {
                NeoForge.EVENT_BUS.post(new LevelEvent.Unload(minecraft.level));
            }
            minecraft.level = new ClientLevel(level);
            minecraft.level.addPlayer(minecraft.player);
            minecraft.player.setLevel(minecraft.level);
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(minecraft.level));
        });
    }

    @Override
    public void handleSystemChat(Component message) {
        minecraft.gui.getChat().addMessage(message);
    }
}
