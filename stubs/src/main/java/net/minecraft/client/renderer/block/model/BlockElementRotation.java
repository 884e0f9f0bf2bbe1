// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.block.model;

public class BlockElementRotation {
}
