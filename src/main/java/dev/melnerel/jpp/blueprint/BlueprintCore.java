/*
 * Validates a BG2-ordered payload and converts it to the canonical blueprint form and back.
 * toCanonical checks the box size and limits, the palette ids, the state-list length and the index
 * range. It then walks the cells in y,x,z order, passing each cell's entry through a Palette that
 * supplies the canonical palette and indices. toPayload reorders the canonical indices back into
 * BG2 z,y,x order and reruns the same box check. requiredItems and distinctIds summarise a
 * canonical blueprint by block name.
 */
package dev.melnerel.jpp.blueprint;

import dev.melnerel.jpp.region.Palette;
import dev.melnerel.jpp.region.RegionBox;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BlueprintCore {
    private BlueprintCore() {
    }

    public static CanonicalBlueprint toCanonical(BlueprintPayload payload) {
        checkBox(payload);

        List<PaletteEntry> sourcePalette = payload.palette();
        if (sourcePalette.isEmpty()) {
            throw new BlueprintException(BlueprintReason.MISSING_PALETTE);
        }
        // Presence + charset only; registry resolution is the NBT layer's job.
        for (PaletteEntry entry : sourcePalette) {
            if (!entry.hasLegalId()) {
                throw new BlueprintException(BlueprintReason.BAD_BLOCK_ID, entry.name());
            }
        }

        int sizeX = payload.sizeX();
        int sizeY = payload.sizeY();
        int sizeZ = payload.sizeZ();
        long volume = payload.volume(); // safe long multiply; volume <= MAX_VOLUME from here on
        // The length must equal the volume exactly. For example, a 2x3x4 box needs exactly 24
        // indices, and 23 or 25 fails with STATELIST_LENGTH.
        if (payload.stateList().length != volume) {
            throw new BlueprintException(BlueprintReason.STATELIST_LENGTH,
                    payload.stateList().length, volume);
        }
        // Every index is range-checked before any palette access.
        for (int index : payload.stateList()) {
            if (index < 0 || index >= sourcePalette.size()) {
                throw new BlueprintException(BlueprintReason.PALETTE_INDEX_OUT_OF_RANGE,
                        index, sourcePalette.size());
            }
        }

        Palette<PaletteEntry> interner = Palette.create();
        // The int cast cannot truncate, because checkBox has already capped the volume at
        // BlueprintLimits.MAX_VOLUME.
        int[] canonical = new int[(int) volume];
        int cursor = 0;
        // Looping in y,x,z order makes cursor equal canonicalIndex(x,y,z), while each read goes
        // through bg2Index. For example, in a 2x2x2 box the cell x=1, y=0, z=1 is written to
        // canonical slot (0*2+1)*2+1=3 and read from BG2 slot (1*2+0)*2+1=5.
        for (int y = 0; y < sizeY; y++) {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    int sourceIndex = payload.stateList()[
                            Bg2ScanOrder.bg2Index(x, y, z, sizeX, sizeY, sizeZ)];
                    canonical[cursor++] = interner.idOf(sourcePalette.get(sourceIndex));
                }
            }
        }
        return new CanonicalBlueprint(
                new RegionBox(0, 0, 0, sizeX, sizeY, sizeZ), interner.values(), canonical);
    }

    /**
     * The payload's start and end come from the box's min and max corners. Rerunning checkBox
     * means a canonical blueprint over the limits cannot be exported.
     */
    public static BlueprintPayload toPayload(CanonicalBlueprint blueprint) {
        RegionBox box = blueprint.box();
        BlueprintPayload shape = new BlueprintPayload(
                new int[]{box.minX(), box.minY(), box.minZ()},
                new int[]{box.maxX(), box.maxY(), box.maxZ()},
                blueprint.palette(),
                Bg2ScanOrder.toBg2Order(blueprint.canonicalIndices(),
                        box.sizeX(), box.sizeY(), box.sizeZ()));
        checkBox(shape);
        return shape;
    }

    /**
     * Any axis size below 1 fails with INVERTED_BOX, and the message shows both corners. Otherwise
     * the axis and volume caps are applied to the payload's long volume.
     */
    private static void checkBox(BlueprintPayload payload) {
        int sizeX = payload.sizeX();
        int sizeY = payload.sizeY();
        int sizeZ = payload.sizeZ();
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1) {
            throw new BlueprintException(BlueprintReason.INVERTED_BOX,
                    "(" + payload.startX() + "," + payload.startY() + "," + payload.startZ()
                            + ")..(" + payload.endX() + "," + payload.endY() + "," + payload.endZ() + ")");
        }
        BlueprintLimits.check(sizeX, sizeY, sizeZ, payload.volume());
    }

    public static void checkExportBox(RegionBox box) {
        long volume = Bg2ScanOrder.volume(box.sizeX(), box.sizeY(), box.sizeZ());
        // A zero-size axis gives volume 0 and is rejected as EMPTY_REGION before the cap check.
        if (volume < 1L) {
            throw new BlueprintException(BlueprintReason.EMPTY_REGION);
        }
        BlueprintLimits.check(box.sizeX(), box.sizeY(), box.sizeZ(), volume);
    }

    /** Per-material count of non-air cells. */
    public static Map<String, Integer> requiredItems(CanonicalBlueprint blueprint) {
        // Counts by block name only, so two palette entries that differ only in properties, such
        // as stairs facing two ways, add to one count.
        Map<String, Integer> items = new LinkedHashMap<>();
        List<PaletteEntry> palette = blueprint.palette();
        for (int index : blueprint.canonicalIndices()) {
            PaletteEntry entry = palette.get(index);
            if (!entry.isAir()) {
                items.merge(entry.name(), 1, Integer::sum);
            }
        }
        return items;
    }

    /** Distinct non-air palette ids in first-occurrence order. */
    public static List<String> distinctIds(CanonicalBlueprint blueprint) {
        // Follows palette order. The linear contains check removes duplicate names that come from
        // entries differing only in properties.
        List<String> out = new ArrayList<>();
        for (PaletteEntry entry : blueprint.palette()) {
            if (!entry.isAir() && !out.contains(entry.name())) {
                out.add(entry.name());
            }
        }
        return out;
    }
}
