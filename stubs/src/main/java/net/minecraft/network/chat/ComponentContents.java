// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
