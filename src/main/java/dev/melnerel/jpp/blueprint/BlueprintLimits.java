/*
 * Size caps for blueprints. check enforces the per-axis cell count and then the total volume,
 * while wireBytes and fitsWire measure the UTF-8 byte size of JSON against the wire cap.
 */
package dev.melnerel.jpp.blueprint;

import java.nio.charset.StandardCharsets;

public final class BlueprintLimits {
    public static final int MAX_AXIS_SPAN = 500;
    public static final int MAX_AXIS_CELLS = 501;
    public static final int MAX_VOLUME = 100_000;
    /** Upper bound on the UTF-8 encoded size of a json wire payload. */
    public static final int WIRE_MAX_BYTES = 32767;

    private BlueprintLimits() {
    }

    /**
     * The axis cap is checked before the volume cap. A 502x1x1 box fails with AXIS_TOO_LARGE,
     * while a 100x100x11 box passes the axis cap but fails with VOLUME_TOO_LARGE at 110000.
     */
    public static void check(int sizeX, int sizeY, int sizeZ, long volume) {
        if (sizeX > MAX_AXIS_CELLS || sizeY > MAX_AXIS_CELLS || sizeZ > MAX_AXIS_CELLS) {
            throw new BlueprintException(BlueprintReason.AXIS_TOO_LARGE,
                    sizeX, sizeY, sizeZ, MAX_AXIS_CELLS);
        }
        if (volume > MAX_VOLUME) {
            throw new BlueprintException(BlueprintReason.VOLUME_TOO_LARGE, volume, MAX_VOLUME);
        }
    }

    /** UTF-8 encoded size of a json wire payload. */
    public static int wireBytes(String json) {
        // Counts encoded bytes, not characters, so each non-ASCII character adds 2 to 4 bytes
        // toward the cap.
        return json.getBytes(StandardCharsets.UTF_8).length;
    }

    public static boolean fitsWire(String json) {
        return wireBytes(json) <= WIRE_MAX_BYTES;
    }
}
