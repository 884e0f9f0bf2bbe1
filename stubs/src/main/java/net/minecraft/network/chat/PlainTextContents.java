// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.chat;

public record PlainTextContents(String text) implements ComponentContents {
}
