// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS,
    PLAYERS
}
