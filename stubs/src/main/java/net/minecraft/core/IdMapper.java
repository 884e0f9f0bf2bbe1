// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** Dense ids for values, in the order they were added. */
public class IdMapper<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        ids.put(value, values.size());
        values.add(value);
    }

    /** The id of {@code value}, or -1. */
    public int getId(T value) {
        return ids.getOrDefault(value, -1);
    }

    @Nullable
    public T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }

    public int size() {
        return values.size();
    }
}
