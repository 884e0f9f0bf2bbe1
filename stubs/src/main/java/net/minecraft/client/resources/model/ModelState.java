// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.resources.model;

public interface ModelState {
}
