package dev.melnerel.jpp;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Routes feedback to the right channel. A server player gets a system message; any other player gets the
 * message displayed in chat directly.
 */
public final class JppChat {
    private JppChat() {}

    public static void tell(Player player, Component message) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(message);
        } else {
            // False sends the message to the chat area rather than the action bar overlay.
            player.displayClientMessage(message, false);
        }
    }
}
