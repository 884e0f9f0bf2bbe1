/*
 * Decides what kind of item backend, if any, sits at a block and whether it can be bound. Checks
 * run in a fixed priority: AE2 node host, then Refined Storage node, then any block with an item
 * handler that has slots. The first match wins. Each probe is wrapped so an exception counts as no
 * match, and the network probes also catch class-linking errors. The display name is a network
 * label for the two network kinds and otherwise the block's registry id.
 */
package dev.melnerel.jpp.compat;

import dev.melnerel.jpp.CompatLoader;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.compat.ae2.Ae2Probe;
import dev.melnerel.jpp.compat.refinedstorage.RsProbe;
import dev.melnerel.jpp.placement.BindingKind;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.slf4j.Logger;

public final class SourceClassifier {

    private static final Logger LOGGER = JustPlatformPlacer.LOGGER;

    private SourceClassifier() {
    }

    /**
     * bindable is true only together with a non-null kind; none carries just the display name.
     */
    public record Classification(boolean bindable, @Nullable BindingKind kind, String displayName) {
        static Classification none(String displayName) {
            return new Classification(false, null, displayName);
        }
    }

    /** Classifies the block at {@code pos}; probe failures are logged and treated as no match. */
    public static Classification classify(ServerLevel level, BlockPos pos) {
        // The compat flag is tested first, so the AE2 probe runs only when the mod is reported
        // loaded.
        if (CompatLoader.appliedEnergistics && safeAe2(level, pos)) {
            return new Classification(true, BindingKind.APPLIED_ENERGISTICS, "Applied Energistics 2 network");
        }
        if (CompatLoader.refinedStorage && safeRs(level, pos)) {
            return new Classification(true, BindingKind.REFINED_STORAGE, "Refined Storage network");
        }
        // Reached only when neither network probe matched, so a network block that also exposes an
        // item handler is classified as the network kind.
        if (safeHasContainer(level, pos)) {
            return new Classification(true, BindingKind.CONTAINER, containerName(level, pos));
        }
        return Classification.none(containerName(level, pos));
    }

    private static boolean safeAe2(ServerLevel level, BlockPos pos) {
        try {
            return Ae2Probe.isNodeHostAt(level, pos);
        } catch (RuntimeException | LinkageError e) {
            LOGGER.warn("JPP compat: AE2 classify failed at {} in {}", pos, level.dimension().location(), e);
            return false;
        }
    }

    private static boolean safeRs(ServerLevel level, BlockPos pos) {
        try {
            return RsProbe.isNetworkNodeAt(level, pos);
        } catch (RuntimeException | LinkageError e) {
            LOGGER.warn("JPP compat: RS classify failed at {} in {}", pos, level.dimension().location(), e);
            return false;
        }
    }

    private static boolean safeHasContainer(ServerLevel level, BlockPos pos) {
        try {
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
            return handler != null && handler.getSlots() > 0;
        } catch (RuntimeException e) {
            LOGGER.warn("JPP compat: container probe failed at {} in {}", pos, level.dimension().location(), e);
            return false;
        }
    }

    private static String containerName(ServerLevel level, BlockPos pos) {
        Block block = level.getBlockState(pos).getBlock();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        // Falls back to the block's toString when the registry returns no key.
        return id == null ? block.toString() : id.toString();
    }
}
