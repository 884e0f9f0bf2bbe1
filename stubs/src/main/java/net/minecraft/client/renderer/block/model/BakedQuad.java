// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    private final int tintIndex;
    private final Direction direction;
    private final TextureAtlasSprite sprite;

    /**
     * Keeps no vertex data and drops the shade flag, unlike the game's quad, which stores both.
     */
    public BakedQuad(int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    public boolean isTinted() {
        return tintIndex != -1;
    }

    public int getTintIndex() {
        return tintIndex;
    }

    public Direction getDirection() {
        return direction;
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }

    @Override
    public String toString() {
        return "BakedQuad[" + direction + ", " + sprite + "]";
    }
}
