// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A creature of some type. */
public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
