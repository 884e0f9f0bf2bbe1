// Stand-in for Minecraft (not available here): only what this mod calls.
package com.mojang.blaze3d.vertex;

/** Takes the vertices of what is drawn; nothing is drawn here. */
public interface VertexConsumer {
}
