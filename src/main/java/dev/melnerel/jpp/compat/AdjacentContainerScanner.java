/*
 * Collects an item source for each of the six blocks touching the placer that exposes an item
 * handler capability, skipping any position in the given exclusion set. Each hit becomes a
 * container source addressed in the placer's own dimension, added in Direction enum order, and
 * nothing is drained or counted here.
 */
package dev.melnerel.jpp.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class AdjacentContainerScanner {

    private AdjacentContainerScanner() {
    }

    public static List<ItemSource> scan(ServerLevel level, BlockPos placerPos, Set<GlobalPos> boundPositions, LevelResolver resolver) {
        List<ItemSource> found = new ArrayList<>();
        for (Direction dir : Direction.values()) {
            BlockPos neighbour = placerPos.relative(dir);
            GlobalPos gp = GlobalPos.of(level.dimension(), neighbour);
            if (boundPositions.contains(gp)) {
                // Bound or excluded positions are left to the caller and not auto-scanned.
                continue;
            }
            // Only the presence of a handler matters here, so a handler with zero slots still
            // yields a source, unlike the classifier's container check, which needs at least one
            // slot.
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, neighbour, null);
            if (handler != null) {
                found.add(new VanillaContainerSource(gp, resolver));
            }
        }
        return found;
    }
}
