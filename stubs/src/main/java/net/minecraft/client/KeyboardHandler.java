// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client;

/** The clipboard, and the modifier keys held while clicking. */
public class KeyboardHandler {
    /**
     * Kept in memory, not the system clipboard.
     */
    private String clipboard = "";
    public boolean shiftDown;
    public boolean controlDown;

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
