// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player on its own client. */
public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        minecraft.gui.getChat().addMessage(message);
    }
}
