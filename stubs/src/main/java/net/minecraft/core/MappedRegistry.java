// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * A registry kept in insertion order. A defaulted one answers unknown ids with its default entry; its
 * {@code bootstrap} fills the vanilla entries before the first read.
 */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Consumer<T>> listeners = new ArrayList<>();
    @Nullable
    private final ResourceLocation defaultId;
    @Nullable
    private Supplier<?> bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId, @Nullable Supplier<?> bootstrap) {
        this.key = key;
        this.defaultId = defaultId;
        this.bootstrap = bootstrap;
    }

    /**
     * The register method does not run the bootstrap, so entries registered before the first read
     * iterate ahead of the vanilla ones, while in Minecraft the vanilla entries come first.
     */
    private void ready() {
        Supplier<?> pending = bootstrap;
        if (pending != null) {
            bootstrap = null;
            pending.get();
        }
    }

    /** Runs {@code listener} for every value registered from now on. */
    public void onAdd(Consumer<T> listener) {
        listeners.add(listener);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Only the id is checked: a value registered twice just replaces its byValue entry, and
        // nothing ever freezes, whereas Minecraft rejects a duplicate value and any write after
        // freezing.
        if (byId.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration " + entryKey);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        listeners.forEach(listener -> listener.accept(value));
        return holder;
    }

    @Nullable
    @Override
    public ResourceLocation getKey(T value) {
        ready();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder.key().location() : defaultId;
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ready();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Nullable
    @Override
    public T get(@Nullable ResourceLocation id) {
        ready();
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        if (holder == null && defaultId != null) {
            holder = byId.get(defaultId);
        }
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        ready();
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        ready();
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        ready();
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        ready();
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> registry = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() {
                return registry.key;
            }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
                return registry.getHolder(entryKey);
            }
        };
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
