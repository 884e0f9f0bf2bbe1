// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

/** The game rules; the defaults apply. */
public class GameRules {
}
