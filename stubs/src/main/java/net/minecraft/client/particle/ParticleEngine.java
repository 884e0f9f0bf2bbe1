// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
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

    /** NeoForge: the crack of a block being hit; the block's client extensions may make their own. */
    public void addBlockHitEffects(BlockPos pos, BlockHitResult target) {
        ClientLevel level = Minecraft.getInstance().level;
        BlockState state = level.getBlockState(pos);
        if (!IClientBlockExtensions.of(state).addHitEffects(state, level, target, this)) {
            crack(pos, target.getDirection());
        }
    }

    /** One terrain particle just off the hit face of the block's shape. */
    public void crack(BlockPos pos, Direction side) {
        ClientLevel level = Minecraft.getInstance().level;
        BlockState state = level.getBlockState(pos);
        if (state.getRenderShape() == net.minecraft.world.level.block.RenderShape.INVISIBLE) {
            return;
        }
        AABB box = state.getShape(level, pos).bounds();
        double x = pos.getX() + (box.minX + box.maxX) / 2 + side.getStepX() * ((box.maxX - box.minX) / 2 + 0.1);
        double y = pos.getY() + (box.minY + box.maxY) / 2 + side.getStepY() * ((box.maxY - box.minY) / 2 + 0.1);
        double z = pos.getZ() + (box.minZ + box.maxZ) / 2 + side.getStepZ() * ((box.maxZ - box.minZ) / 2 + 0.1);
        add(new TerrainParticle(level, x, y, z, 0, 0, 0, state, pos).updateSprite(state, pos).setPower(0.2F).scale(0.6F));
    }

    public List<Particle> particles() {
        return particles;
    }
}
