package dev.melnerel.jpp.blueprint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One palette entry: a {@code namespace:path} id plus an
 * ordered property map. Properties keep their insertion order.
 *
 * <p>This is a pure data type: it does not touch the {@code Block} registry.</p>
 */
public record PaletteEntry(String name, Map<String, String> properties) {
    /** Air aliases. */
    private static final Set<String> AIR_IDS = Set.of(
            "minecraft:air", "minecraft:cave_air", "minecraft:void_air");
    /** Air block id. */
    public static final String AIR = "minecraft:air";

    // Legal characters: namespace [a-z0-9_.-], path [a-z0-9_./-].
    public static final String LEGAL_NAMESPACE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_-.";
    /**
     * Only the path may contain '/'. Both namespace and path allow '.', '-' and '_'.
     */
    public static final String LEGAL_PATH_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_./-";

    /**
     * Name must be non-null. Null properties become an empty map; otherwise they are copied in
     * insertion order and made read-only.
     */
    public PaletteEntry {
        Objects.requireNonNull(name, "name");
        properties = properties == null
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    public static PaletteEntry of(String name) {
        return new PaletteEntry(name, Map.of());
    }

    /** Air palette entry. */
    public static PaletteEntry air() {
        return of(AIR);
    }

    /** Whether this entry denotes air under any accepted alias. */
    public boolean isAir() {
        // Exact string match, so a bare "air" is not air even though namespace() reports minecraft
        // for it.
        return AIR_IDS.contains(name);
    }

    /** The namespace portion (text before the first colon, or {@code minecraft} for a bare path). */
    public String namespace() {
        int colon = name.indexOf(':');
        // For "a:b:c" the namespace is "a" and the path is "b:c".
        return colon < 0 ? "minecraft" : name.substring(0, colon);
    }

    /** The path portion (text after the first colon, or the whole id if no colon). */
    public String path() {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    /** Whether the id itself is syntactically legal (does not check registry membership). */
    public boolean hasLegalId() {
        return isLegalId(name);
    }

    /** Static legality check for a raw id string. */
    public static boolean isLegalId(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        int colon = id.indexOf(':');
        // Leading/trailing colon is always illegal (":foo", "foo:").
        if (colon == 0 || colon == id.length() - 1) {
            return false;
        }
        String namespace = colon < 0 ? null : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        // A second colon or any uppercase / forbidden character fails.
        if (colon >= 0 && id.indexOf(':', colon + 1) >= 0) {
            return false;
        }
        if (namespace != null && !allMatch(namespace, LEGAL_NAMESPACE_CHARS)) {
            return false;
        }
        return !path.isEmpty() && allMatch(path, LEGAL_PATH_CHARS);
    }

    /**
     * An empty value passes; callers reject empty parts beforehand.
     */
    private static boolean allMatch(String value, String allowed) {
        for (int i = 0; i < value.length(); i++) {
            if (allowed.indexOf(value.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }
}
