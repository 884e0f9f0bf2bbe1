// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;

public class Screen {
    public void init(Minecraft minecraft, int width, int height) {
    }

    public void removed() {
    }
}
