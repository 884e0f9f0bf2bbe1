// Stand-in for DataFixerUpper (not available here): only what this mod calls.
package com.mojang.serialization;

import java.util.Optional;

/** A serialized value together with the ops that read it. */
public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public DynamicOps<T> getOps() {
        return ops;
    }

    public T getValue() {
        return value;
    }

    /** The member {@code key} of this map, if there is one. */
    public Optional<Dynamic<T>> get(String key) {
        return ops.getMap(value).result().map(map -> map.get(key)).map(member -> new Dynamic<>(ops, member));
    }

    public double asDouble(String key, double fallback) {
        return get(key).flatMap(member -> ops.getNumberValue(member.value).result()).map(Number::doubleValue).orElse(fallback);
    }

    public long asLong(String key, long fallback) {
        return get(key).flatMap(member -> ops.getNumberValue(member.value).result()).map(Number::longValue).orElse(fallback);
    }

    public int asInt(String key, int fallback) {
        return get(key).flatMap(member -> ops.getNumberValue(member.value).result()).map(Number::intValue).orElse(fallback);
    }

    public String asString(String key, String fallback) {
        return get(key).flatMap(member -> ops.getStringValue(member.value).result()).orElse(fallback);
    }
}
