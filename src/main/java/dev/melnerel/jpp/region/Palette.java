package dev.melnerel.jpp.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Interns values into dense ids 0, 1, 2, ... in first-seen order, deduplicated by {@code equals}.
 */
public final class Palette<T> {
    private final Map<T, Integer> ids = new HashMap<>();
    private final List<T> values = new ArrayList<>();

    private Palette() {
    }

    public static <T> Palette<T> create() {
        return new Palette<>();
    }

    public int idOf(T value) {
        return ids.computeIfAbsent(value, key -> {
            values.add(key);
            return values.size() - 1;
        });
    }

    /** The id of each element, in order. */
    public int[] internAll(List<T> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = idOf(list.get(i));
        }
        return out;
    }

    /** The distinct values in id order. */
    public List<T> values() {
        return List.copyOf(values);
    }
}
