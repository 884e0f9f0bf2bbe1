// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

/** Something with a type, a position and a rotation in a level. */
public abstract class Entity {
    private final EntityType<?> type;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The horizontal direction the entity looks in. */
    public Direction getDirection() {
        int quarter = Math.floorMod(Math.round(yRot / 90.0F), 4);
        return new Direction[] {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[quarter];
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Only the flag is set; the entity stays in ServerLevel's entity list, where the game removes
     * it from its level.
     */
    public void discard() {
        removed = true;
    }

    /**
     * Does nothing here; the game dismounts the entity from its vehicle.
     */
    public void stopRiding() {
    }

    /** Moves this entity to the transition's level and position. */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        // The game copies a non-player entity into the new level and removes this one; here the
        // same object moves.
        level = transition.newLevel();
        setPos(transition.pos().x, transition.pos().y, transition.pos().z);
        yRot = transition.yRot();
        xRot = transition.xRot();
        transition.postDimensionTransition().onTransition(this);
        return this;
    }
}
