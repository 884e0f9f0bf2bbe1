// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/** Where the level is seen from: the eyes of the entity it follows. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        position = entity.position().add(0, 1.62, 0);
    }

    public Vec3 getPosition() {
        return position;
    }
}
