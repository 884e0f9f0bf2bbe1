package dev.melnerel.jpp.dimension;

/**
 * Validation for user-given dimension names: printable, bounded text, trimmed.
 */
public final class DimensionNames {
    public static final int MAX_LENGTH = 48;

    private DimensionNames() {
    }

    /**
     * @return {@code name} stripped of surrounding whitespace (interior spaces kept)
     * @throws IllegalArgumentException when blank, over {@link #MAX_LENGTH} characters, or
     *                                  carrying a control character or the section sign
     */
    public static String require(String name) {
        // Length is checked before strip, so surrounding whitespace counts toward 48. It is
        // counted in UTF-16 units. The section sign is rejected because it starts chat formatting
        // codes.
        if (name == null || name.isBlank() || name.length() > MAX_LENGTH
                || name.codePoints().anyMatch(code ->
                Character.isISOControl(code) || code == 0x00A7)) {
            throw new IllegalArgumentException("Dimension name must contain 1..48 printable characters");
        }
        return name.strip();
    }
}
