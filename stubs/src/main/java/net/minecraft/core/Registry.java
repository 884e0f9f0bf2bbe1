// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Values registered under ids. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of {@code value}, or {@code null} (the default id in a defaulted registry). */
    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    /** The value under {@code id}, or {@code null} (the default value in a defaulted registry). */
    @Nullable
    T get(@Nullable ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    HolderLookup.RegistryLookup<T> asLookup();

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        Registry<T> target = (Registry<T>) registry;
        target.register(ResourceKey.create(target.key(), id), value);
        return value;
    }
}
