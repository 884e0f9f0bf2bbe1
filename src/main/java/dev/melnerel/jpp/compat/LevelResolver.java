package dev.melnerel.jpp.compat;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Resolves a {@link ResourceKey} to a {@link ServerLevel}, or {@code null} when it is unavailable. */
@FunctionalInterface
public interface LevelResolver {
    /**
     * Callers treat null as the dimension being unreachable, not as an error.
     */
    @Nullable
    ServerLevel resolve(ResourceKey<Level> dimension);
}
