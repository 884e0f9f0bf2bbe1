// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/** Ops that also know the registries, so codecs can look entries up. */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookup;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        this.delegate = delegate;
        this.lookup = lookup;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) {
        return new RegistryOps<>(delegate, lookup);
    }

    /** A record field that is not saved but read from the registries of the ops that decode the record. */
    public static <E, O> RecordCodecBuilder<E, HolderGetter<O>> retrieveGetter(ResourceKey<? extends Registry<? extends O>> registry) {
        return new RecordCodecBuilder<>(value -> null, new MapCodec<>() {
            @Override
            public <T> DataResult<HolderGetter<O>> decode(DynamicOps<T> ops, Map<String, T> input) {
                // A registry the provider lacks goes through lookupOrThrow here, where Minecraft
                // returns an error DataResult naming the registry.
                return ops instanceof RegistryOps<T> registryOps
                        ? DataResult.success(registryOps.lookup.<O>lookupOrThrow(registry))
                        : DataResult.error(() -> "Not a registry ops");
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(HolderGetter<O> value, DynamicOps<T> ops, Map<String, T> out) {
                return DataResult.success(out);
            }
        });
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createInt(int value) {
        return delegate.createInt(value);
    }

    @Override
    public T createLong(long value) {
        return delegate.createLong(value);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createList(Stream<T> values) {
        return delegate.createList(values);
    }

    @Override
    public T createMap(Map<String, T> values) {
        return delegate.createMap(values);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }
}
