/*
 * Holds a normalised blueprint as a box, a palette and one palette index per cell, stored in the
 * order given by Bg2ScanOrder.canonicalIndex. A cell's state is found by mapping its local
 * coordinates to a flat slot and following that slot's index into the palette.
 */
package dev.melnerel.jpp.blueprint;

import dev.melnerel.jpp.region.RegionBox;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A normalised blueprint: box, palette and palette indices in canonical order. */
public record CanonicalBlueprint(
        RegionBox box,
        List<PaletteEntry> palette,
        int[] canonicalIndices) {
    public CanonicalBlueprint {
        Objects.requireNonNull(box, "box");
        Objects.requireNonNull(palette, "palette");
        Objects.requireNonNull(canonicalIndices, "canonicalIndices");
        // Copies the palette into an unmodifiable list, but the index array is stored as passed.
        palette = List.copyOf(palette);
    }

    public int sizeX() {
        return box.sizeX();
    }

    public int sizeY() {
        return box.sizeY();
    }

    public int sizeZ() {
        return box.sizeZ();
    }

    /** The palette entry covering local coordinate {@code (x, y, z)}. */
    public PaletteEntry stateAt(int x, int y, int z) {
        // Does no range check of its own, so coordinates outside the box or a stored index past
        // the palette fail inside the array or list lookup.
        return palette.get(canonicalIndices[Bg2ScanOrder.canonicalIndex(x, y, z, sizeX(), sizeY(), sizeZ())]);
    }

    /** Defensive copy of the canonical index array (mutating it is harmless). */
    public int[] copyIndices() {
        return Arrays.copyOf(canonicalIndices, canonicalIndices.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CanonicalBlueprint that
                && box.equals(that.box)
                && palette.equals(that.palette)
                && Arrays.equals(canonicalIndices, that.canonicalIndices);
    }

    @Override
    public int hashCode() {
        // Hashes all three fields that equals compares, with the indices hashed by content.
        return 31 * (31 * box.hashCode() + palette.hashCode()) + Arrays.hashCode(canonicalIndices);
    }

    @Override
    public String toString() {
        // Reports only the dimensions and palette count, for example "CanonicalBlueprint[3x2x4
        // palette=5]".
        return "CanonicalBlueprint[" + box.sizeX() + "x" + box.sizeY() + "x" + box.sizeZ()
                + " palette=" + palette.size() + "]";
    }
}
