/*
 * Supplies hit and destroy particles for Mimic blocks from the target block state found by
 * MimicBlock.targetAt, so cracks and break debris look like the target. Both methods return false
 * when no target is found, leaving the default particle handling in place.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;

/** Hit and destroy particles for Mimic blocks, drawn from the target block state. */
@OnlyIn(Dist.CLIENT)
public final class MimicBlockEffects implements IClientBlockExtensions {

    public static final MimicBlockEffects INSTANCE = new MimicBlockEffects();

    private MimicBlockEffects() {}

    // Mirrors the vanilla block-crack particle, using the target's shape and sprite.
    @Override
    public boolean addHitEffects(BlockState state, Level level, HitResult target, ParticleEngine manager) {
        // Only block hits in a client level are handled; anything else returns false.
        if (!(target instanceof BlockHitResult hit)) return false;
        if (!(level instanceof ClientLevel clientLevel)) return false;

        var targetState = MimicBlock.targetAt(state, clientLevel, hit.getBlockPos());
        if (targetState == null) return false;

        var pos = hit.getBlockPos();
        var side = hit.getDirection();
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        AABB bb = targetState.getShape(clientLevel, pos).bounds();
        var random = clientLevel.random;
        // Each coordinate starts at a random point inside the target shape's bounds, inset by 0.1
        // on both sides; for a full cube, x lands between x + 0.1 and x + 0.9.
        double dx = x + random.nextDouble() * (bb.maxX - bb.minX - 0.2F) + 0.1F + bb.minX;
        double dy = y + random.nextDouble() * (bb.maxY - bb.minY - 0.2F) + 0.1F + bb.minY;
        double dz = z + random.nextDouble() * (bb.maxZ - bb.minZ - 0.2F) + 0.1F + bb.minZ;
        // The axis of the hit face is then moved 0.1 outside that face; hitting UP on a full cube
        // at y 64 puts the particle at 65.1.
        if (side == Direction.DOWN) dy = y + bb.minY - 0.1F;
        else if (side == Direction.UP) dy = y + bb.maxY + 0.1F;
        else if (side == Direction.NORTH) dz = z + bb.minZ - 0.1F;
        else if (side == Direction.SOUTH) dz = z + bb.maxZ + 0.1F;
        else if (side == Direction.WEST) dx = x + bb.minX - 0.1F;
        else if (side == Direction.EAST) dx = x + bb.maxX + 0.1F;

        // The sprite is taken from the target state at this position, not from the mimic's own
        // model.
        var particle = new TerrainParticle(clientLevel, dx, dy, dz, 0.0D, 0.0D, 0.0D, targetState, pos)
            .updateSprite(targetState, pos);
        // setPower scales down the particle's motion and scale its size.
        particle.setPower(0.2F);
        particle.scale(0.6F);
        manager.add(particle);
        return true;
    }

    @Override
    public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
        var targetState = MimicBlock.targetAt(state, level, pos);
        if (targetState == null) return false;
        // destroy spawns the standard break particles for the target state over the mimic's
        // position.
        manager.destroy(pos, targetState);
        return true;
    }
}
