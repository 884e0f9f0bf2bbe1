// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/** The in-game overlay; only its chat is kept here. */
public class Gui {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }
}
