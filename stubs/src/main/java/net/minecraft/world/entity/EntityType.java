// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, MobCategory.MONSTER);
    public static final EntityType<Mob> COW = register("cow", Mob::new, MobCategory.CREATURE);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC);

    private final EntityFactory<T> factory;
    private final MobCategory category;

    private EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, MobCategory category) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new EntityType<>(factory, category));
    }

    public MobCategory getCategory() {
        return category;
    }

    public T create(Level level) {
        // For PLAYER, whose factory is null, this throws a NullPointerException, where the game's
        // factory for players returns null.
        return factory.create(this, level);
    }

    /** A new mob at {@code pos}, added unless a mod cancels its spawn; {@code null} then. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        // Unlike the game, no random yaw is set and the mob's own finalizeSpawn is not run; only
        // the event decides.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob && NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, spawnType)).isSpawnCancelled()) {
            return null;
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
