// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The client end of a player's connection: what the server sends it. */
public interface ClientGamePacketListener {
    void handleCustomPayload(CustomPacketPayload payload, IPayloadHandler<CustomPacketPayload> handler);

    /** The server chunk the player now sees; the client keeps its own chunk over the same blocks. */
    void handleLevelChunk(LevelChunk chunk);

    void handleForgetLevelChunk(ChunkPos pos);

    /** The player is now in {@code level}. */
    void handleRespawn(ServerLevel level);

    void handleSystemChat(Component message);
}
