// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.util;

/** Told how far a save has got; nothing listens here. */
public interface ProgressListener {
}
