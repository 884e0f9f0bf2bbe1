// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft;

/**
 * Only six of the game's formatting codes.
 */
public enum ChatFormatting {
    GRAY,
    GOLD,
    RED,
    GREEN,
    YELLOW,
    WHITE
}
