// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's copy of the level its player is in: the server level's blocks, its own chunks and attachments. */
public class ClientLevel extends Level {
    private final ServerLevel server;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), server.dimensionTypeRegistration(), true);
        this.server = server;
    }

    /** The player of this client is in this level. */
    public void addPlayer(LocalPlayer player) {
        players.add(player);
    }

    /** The server level this client level mirrors. */
    public ServerLevel server() {
        return server;
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public List<? extends Player> players() {
        return players;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public long getDayTime() {
        return server.getDayTime();
    }
}
