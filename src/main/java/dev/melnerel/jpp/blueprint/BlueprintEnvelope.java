/*
 * Holds a blueprint's display name, its SNBT payload text and its declared required-item counts.
 * validated is the structural gate run before the payload is parsed, trimmedName gives the name
 * form used in errors and results, and requiredItemsMatch compares the declared counts with the
 * counts computed from the cells.
 */
package dev.melnerel.jpp.blueprint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public record BlueprintEnvelope(
        String name,
        String statePosSnbt,
        Map<String, Integer> requiredItems) {

    public static final int MAX_NAME_CHARS = 80;

    public BlueprintEnvelope {
        // A null map becomes empty. Otherwise it is copied into an ordered map and wrapped as
        // unmodifiable, so later changes to the caller's map do not show through.
        requiredItems = requiredItems == null
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(requiredItems));
    }

    /**
     * Structural gate: a blank payload is MISSING_PAYLOAD.
     */
    public BlueprintEnvelope validated() {
        if (statePosSnbt == null || statePosSnbt.isBlank()) {
            throw new BlueprintException(BlueprintReason.MISSING_PAYLOAD, trimmedName());
        }
        return this;
    }

    public String trimmedName() {
        // A null name gives an empty string. After trimming, a name over 80 characters is cut to
        // 80 with "..." added, so the result is at most 83 characters.
        if (name == null) {
            return "";
        }
        String trimmed = name.trim();
        return trimmed.length() <= MAX_NAME_CHARS
                ? trimmed
                : trimmed.substring(0, MAX_NAME_CHARS) + "...";
    }

    /** True when the declared items match the computed ones. */
    public boolean requiredItemsMatch(Map<String, Integer> computed) {
        // Map equality ignores order, so any different key or count makes this false.
        return this.requiredItems.equals(computed);
    }

    /** Deliberately omits the payload. */
    @Override
    public String toString() {
        return "BlueprintEnvelope[" + name + " items=" + requiredItems.size() + "]";
    }
}
