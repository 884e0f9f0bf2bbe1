/*
 * Holds a decoded blueprint as inclusive start and end corners in X, Y, Z order, a palette and a
 * flat state list. Sizes and volume are derived from the corners. Equality compares the arrays by
 * content rather than by reference.
 */
package dev.melnerel.jpp.blueprint;

import dev.melnerel.jpp.region.RegionBox;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** Decoded blueprint payload. */
public record BlueprintPayload(
        int[] start,
        int[] end,
        List<PaletteEntry> palette,
        int[] stateList) {
    public BlueprintPayload {
        Objects.requireNonNull(start, "start");
        Objects.requireNonNull(end, "end");
        Objects.requireNonNull(palette, "palette");
        Objects.requireNonNull(stateList, "stateList");
        // List.copyOf takes an unmodifiable snapshot and rejects null elements, while the three
        // arrays are stored exactly as passed.
        palette = List.copyOf(palette);
    }

    public BlueprintPayload(int startX, int startY, int startZ, int endX, int endY, int endZ,
                            List<PaletteEntry> palette, int[] stateList) {
        this(new int[]{startX, startY, startZ}, new int[]{endX, endY, endZ}, palette, stateList);
    }
    public int startX() {
        // Assumes start and end each hold at least three values; the canonical constructor does
        // not check their lengths.
        return start[0];
    }

    public int startY() {
        return start[1];
    }

    public int startZ() {
        return start[2];
    }

    public int endX() {
        return end[0];
    }

    public int endY() {
        return end[1];
    }

    public int endZ() {
        return end[2];
    }

    public int sizeX() {
        // Corners are inclusive, so a start of 2 and an end of 5 give a size of 4.
        return end[0] - start[0] + 1;
    }

    public int sizeY() {
        return end[1] - start[1] + 1;
    }

    public int sizeZ() {
        return end[2] - start[2] + 1;
    }

    /** The box volume. */
    public long volume() {
        return Bg2ScanOrder.volume(sizeX(), sizeY(), sizeZ());
    }

    /** The stateList box normalised to origin zero. */
    public RegionBox boxAtOrigin() {
        return new RegionBox(0, 0, 0, sizeX(), sizeY(), sizeZ());
    }

    /** Defensive copy of the stateList. */
    public int[] copyStateList() {
        return Arrays.copyOf(stateList, stateList.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlueprintPayload that
                && Arrays.equals(start, that.start)
                && Arrays.equals(end, that.end)
                && palette.equals(that.palette)
                && Arrays.equals(stateList, that.stateList);
    }

    @Override
    public int hashCode() {
        // The end corner is left out of the hash, which still agrees with equals because equal
        // payloads share every hashed field.
        return 31 * (31 * palette.hashCode() + Arrays.hashCode(stateList)) + Arrays.hashCode(start);
    }
}
