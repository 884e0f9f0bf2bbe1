/*
 * Lists the kinds of blueprint failure. Each kind carries a lowercase slug and a chat translation
 * key, both built once in the constructor. Lookup accepts either the constant name or the slug.
 */
package dev.melnerel.jpp.blueprint;

import java.util.Locale;

/**
 * Blueprint failure taxonomy. Each reason maps to a translation key under
 * {@code justplatformplacer.chat.blueprint.error.<slug>}.
 */
public enum BlueprintReason {
    INVALID_JSON("invalid_json"),
    INVALID_NAME("invalid_name"),
    MISSING_PAYLOAD("missing_payload"),
    INVALID_SNBT("invalid_snbt"),
    INVALID_POSITION("invalid_position"),
    INVERTED_BOX("inverted_box"),
    MISSING_PALETTE("missing_palette"),
    BAD_BLOCK_ID("bad_block_id"),
    UNKNOWN_BLOCK("unknown_block"),
    MISSING_STATELIST("missing_statelist"),
    STATELIST_LENGTH("statelist_length"),
    PALETTE_INDEX_OUT_OF_RANGE("palette_index_out_of_range"),
    AXIS_TOO_LARGE("axis_too_large"),
    VOLUME_TOO_LARGE("volume_too_large"),
    EMPTY_REGION("empty_region"),
    FLUID_PRESENT("fluid_present"),
    NOT_FOUND("not_found");

    private final String langKey;

    private final String slug;

    BlueprintReason(String slug) {
        this.slug = slug;
        this.langKey = "justplatformplacer.chat.blueprint.error." + slug;
    }

    public String langKey() {
        return langKey;
    }

    public String slug() {
        return slug;
    }

    /**
     * Linear, case-insensitive scan over both forms, so "Inverted_Box" and "inverted_box" both
     * give INVERTED_BOX. A null name matches nothing and ends in the exception.
     */
    public static BlueprintReason byName(String name) {
        for (BlueprintReason reason : BlueprintReason.values()) {
            if (reason.name().equalsIgnoreCase(name) || reason.slug.equalsIgnoreCase(name)) {
                return reason;
            }
        }
        throw new IllegalArgumentException("Unknown blueprint reason: " + name);
    }

    @Override
    public String toString() {
        // Lowercases with the root locale so the text does not shift with the default locale; for
        // every constant here the result equals its slug.
        return name().toLowerCase(Locale.ROOT);
    }
}
