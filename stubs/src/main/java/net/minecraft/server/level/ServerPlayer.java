// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** A player on the server, with its connection to its client. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        connection.sendSystemChat(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        // The overlay flag is ignored here: the game shows an overlay message above the hotbar,
        // while here it arrives as plain system chat.
        sendSystemMessage(message);
    }

    /** Moves the player between levels' player lists, or within its level. */
    @Override
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel from = serverLevel();
        ServerLevel to = transition.newLevel();
        // Within one level, the transition's rotation and post-transition callback are dropped
        // here, while the game applies both.
        if (from == to) {
            setPos(transition.pos().x, transition.pos().y, transition.pos().z);
            to.getChunkSource().chunkMap.move(this);
            return this;
        }
        from.removePlayer(this);
        super.changeDimension(transition);
        connection.sendRespawn(to);
        to.players().add(this);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(this, to));
        to.getChunkSource().chunkMap.move(this);
        return this;
    }

    /** Moves the player within its level. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        serverLevel().getChunkSource().chunkMap.move(this);
    }
}
