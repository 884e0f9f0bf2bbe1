// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class TerrainParticle extends Particle {
    protected TextureAtlasSprite sprite;

    /**
     * Only the sprite is set here; Minecraft's constructor also halves the particle's size and
     * sets its colour from the block's tint.
     */
    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state, BlockPos pos) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = model(state).getParticleIcon(ModelData.EMPTY);
    }

    public TerrainParticle updateSprite(BlockState state, BlockPos pos) {
        if (pos != null) {
            BakedModel model = model(state);
            sprite = model.getParticleIcon(model.getModelData(level, pos, state, ModelData.EMPTY));
        }
        return this;
    }

    /** What it shows. */
    public TextureAtlasSprite sprite() {
        return sprite;
    }

    private static BakedModel model(BlockState state) {
        return Minecraft.getInstance().getModelManager().getBlockModelShaper().getBlockModel(state);
    }
}
