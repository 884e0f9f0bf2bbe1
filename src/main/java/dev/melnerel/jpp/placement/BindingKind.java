/*
 * Names the storage kinds a binding can target, each with a lowercase id.
 */
package dev.melnerel.jpp.placement;

import java.util.Locale;

/**
 * Which kind of storage a binding targets.
 */
public enum BindingKind {
    CONTAINER,
    REFINED_STORAGE,
    APPLIED_ENERGISTICS;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matches the constant name or id in any case, e.g. "Applied_Energistics"; unknown or null
     * names throw.
     */
    public static BindingKind byName(String name) {
        for (BindingKind kind : values()) {
            if (kind.name().equalsIgnoreCase(name) || kind.id().equalsIgnoreCase(name)) {
                return kind;
            }
        }
        throw new IllegalArgumentException("Unknown binding kind " + name);
    }
}
