/*
 * Entry points between captured region snapshots and portable JSON. Export turns a snapshot into a
 * canonical blueprint, then a BG2 payload, then SNBT, and wraps that with the trimmed name and the
 * item counts in a template. Import parses the JSON template, validates the envelope, parses and
 * canonicalises the payload, rejects all-air blueprints, warns on item-count mismatch, and finally
 * resolves the blocks against the registry.
 */
package dev.melnerel.jpp.blueprint;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlueprintIo {
    private BlueprintIo() {
    }

    /** Captured snapshot -> portable JSON. */
    public static String export(RegionSnapshot snapshot, String name) {
        Objects.requireNonNull(snapshot, "snapshot");
        return templateOf(snapshot, name).toJson();
    }

    /** The exported template for a snapshot. */
    public static BlueprintTemplate templateOf(RegionSnapshot snapshot, String name) {
        // The name must be non-blank and is stored trimmed; the name check happens before any
        // snapshot conversion.
        if (name == null || name.isBlank()) {
            throw new BlueprintException(BlueprintReason.INVALID_NAME, String.valueOf(name));
        }
        CanonicalBlueprint canonical = Bg2NbtBridge.fromSnapshot(snapshot);
        BlueprintPayload payload = BlueprintCore.toPayload(canonical);
        Map<String, Integer> requiredItems = BlueprintCore.requiredItems(canonical);
        return new BlueprintTemplate(name.trim(),
                Bg2NbtBridge.toSnbt(payload), requiredItems);
    }

    /** Portable JSON -> envelope-validated RegionSnapshot. */
    public static RegionSnapshot import_(String json, HolderLookup.Provider registries) {
        return importDetails(json, registries).snapshot();
    }

    public static Imported importDetails(String json, HolderLookup.Provider registries) {
        Objects.requireNonNull(registries, "registries");
        BlueprintTemplate template = BlueprintTemplate.fromJson(json);
        return importDetails(template, registries.lookupOrThrow(Registries.BLOCK));
    }

    public static Imported importDetails(BlueprintTemplate template, HolderGetter<Block> blocks) {
        BlueprintEnvelope envelope = template.envelope().validated();
        BlueprintPayload payload = Bg2NbtBridge.payloadFromSnbt(envelope.statePosSnbt());
        CanonicalBlueprint canonical = BlueprintCore.toCanonical(payload);
        Map<String, Integer> requiredItems = BlueprintCore.requiredItems(canonical);
        // A blueprint made only of air has no required items, so it is rejected before any
        // registry lookup.
        if (requiredItems.isEmpty()) {
            throw new BlueprintException(BlueprintReason.EMPTY_REGION,
                    envelope.trimmedName());
        }
        // A mismatch only logs a warning. The counts computed from the cells, not the declared
        // ones, are what Imported returns.
        if (!envelope.requiredItemsMatch(requiredItems)) {
            JustPlatformPlacer.LOGGER.warn(
                    "Blueprint '{}' declares requiredItems {} but cells need {}",
                    envelope.trimmedName(), envelope.requiredItems(), requiredItems);
        }
        RegionSnapshot snapshot = Bg2NbtBridge.toSnapshot(canonical, blocks);
        return new Imported(envelope.trimmedName(), snapshot, requiredItems);
    }

    public record Imported(String name, RegionSnapshot snapshot, Map<String, Integer> requiredItems) {
        public Imported {
            Objects.requireNonNull(snapshot, "snapshot");
        }
    }
}
