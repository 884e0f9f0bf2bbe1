// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

/** Nothing is drawn: it keeps the particles added, in order. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    public void add(Particle particle) {
        particles.add(particle);
    }

    /**
     * The crumbs of a broken block: the block's client extensions may make their own (NeoForge), else 4x4x4
     * terrain particles over its shape, in the client's current level.
     */
    public void destroy(BlockPos pos, BlockState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || state.isAir() || IClientBlockExtensions.of(state).addDestroyEffects(state, level, pos, this)) {
            return;
        }
        VoxelShape shape = state.getShape(level, pos);
        if (shape.isEmpty()) {
            return;
        }
        AABB box = shape.bounds();
        for (int i = 0; i < 64; i++) {
            double fx = ((i & 3) + 0.5) / 4;
            double fy = ((i >> 2 & 3) + 0.5) / 4;
            double fz = ((i >> 4) + 0.5) / 4;
            add(new TerrainParticle(level, pos.getX() + box.minX + fx * (box.maxX - box.minX), pos.getY() + box.minY + fy * (box.maxY - box.minY),
                    pos.getZ() + box.minZ + fz * (box.maxZ - box.minZ), fx - 0.5, fy - 0.5, fz - 0.5, state, pos).updateSprite(state, pos));
        }
    }

    public List<Particle> particles() {
        return particles;
    }
}
