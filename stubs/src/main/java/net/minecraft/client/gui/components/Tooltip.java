// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown while the mouse is over a widget. */
public class Tooltip {
    final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
