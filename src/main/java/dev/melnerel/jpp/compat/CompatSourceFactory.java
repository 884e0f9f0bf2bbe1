/*
 * Builds the composite item source a placer draws from. Auto-detected containers next to the
 * placer come first, then one source per distinct bound position, each wrapped so a position-level
 * include filter is rechecked on every call. Binding kinds map to backend sources. When the
 * matching storage mod is not loaded, the result is an always-empty, never-alive source that
 * records why.
 */
package dev.melnerel.jpp.compat;

import dev.melnerel.jpp.CompatLoader;
import dev.melnerel.jpp.compat.ae2.Ae2Probe;
import dev.melnerel.jpp.compat.refinedstorage.RsProbe;
import dev.melnerel.jpp.placement.Binding;
import dev.melnerel.jpp.placement.BindingKind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class CompatSourceFactory {

    private CompatSourceFactory() {
    }

    public static ItemSource buildSource(
            ServerLevel placerLevel,
            BlockPos placerPos,
            List<Binding> bindings,
            LevelResolver levels,
            @Nullable ServerPlayer actorPlayer) {
        // Without a filter, every position is included.
        return buildSource(placerLevel, placerPos, bindings, levels, actorPlayer, pos -> true);
    }

    public static ItemSource buildSource(
            ServerLevel placerLevel,
            BlockPos placerPos,
            List<Binding> bindings,
            LevelResolver levels,
            @Nullable ServerPlayer actorPlayer,
            Predicate<GlobalPos> include) {
        // Bound positions, and adjacent faces rejected by the include filter, are excluded from the auto-scan;
        // bound positions are added once each from their bindings below.
        Set<GlobalPos> boundPositions = new HashSet<>();
        // Example: if include rejects the face above the placer, that position joins the exclusion
        // set, so the scan skips it even though nothing is bound there.
        for (Direction direction : Direction.values()) {
            GlobalPos adjacent = GlobalPos.of(placerLevel.dimension(), placerPos.relative(direction));
            if (!include.test(adjacent)) {
                boundPositions.add(adjacent);
            }
        }
        // Excluding bound positions from the scan keeps a bound adjacent chest from appearing
        // twice, once as an auto-scanned container and again from its binding.
        for (Binding binding : bindings) {
            boundPositions.add(GlobalPos.of(binding.dim(), binding.pos()));
        }

        List<ItemSource> ordered = new ArrayList<>();
        // Adjacent containers come first in the list, so the composite drains them before any
        // bound source.
        ordered.addAll(AdjacentContainerScanner.scan(placerLevel, placerPos, boundPositions, levels));

        Set<GlobalPos> added = new HashSet<>();
        for (Binding binding : bindings) {
            GlobalPos address = GlobalPos.of(binding.dim(), binding.pos());
            // The added set drops later bindings at an already-seen position, so the first
            // binding's kind decides the backend. A position the filter rejects at build time is
            // never added, even if the filter later accepts it.
            if (!added.add(address) || !include.test(address)) {
                continue;
            }
            ordered.add(new FilteredSource(create(binding, levels, actorPlayer), address, include));
        }

        return new CompositeSource(ordered);
    }

    /**
     * Rechecks the include filter on every count, presence and extraction call, so a filter whose
     * answer changes after construction takes effect without rebuilding. Prepare, release,
     * identity and description pass straight through regardless of the filter.
     */
    private record FilteredSource(ItemSource source, GlobalPos address, Predicate<GlobalPos> include) implements ItemSource {
        @Override
        public boolean prepare() {
            return source.prepare();
        }

        @Override
        public void release() {
            source.release();
        }

        @Override
        public boolean isAlive() {
            return include.test(address) && source.isAlive();
        }

        @Override
        public long available(net.minecraft.world.item.ItemStack wanted) {
            return include.test(address) ? source.available(wanted) : 0L;
        }

        @Override
        public long available(net.minecraft.world.item.ItemStack wanted, long limit) {
            return include.test(address) ? source.available(wanted, limit) : 0L;
        }

        @Override
        public boolean contains(net.minecraft.world.item.ItemStack wanted) {
            return include.test(address) && source.contains(wanted);
        }

        @Override
        public long extract(net.minecraft.world.item.ItemStack wanted, long count) {
            return include.test(address) ? source.extract(wanted, count) : 0L;
        }

        @Override
        public Object storageIdentity() {
            return source.storageIdentity();
        }

        @Override
        public String describe() {
            return source.describe();
        }
    }

    /**
     * The mod-specific factory is called only when its compat flag is set; otherwise a dead source
     * is returned with a label and the reason.
     */
    public static ItemSource create(Binding binding, LevelResolver levels, @Nullable ServerPlayer actorPlayer) {
        GlobalPos pos = GlobalPos.of(binding.dim(), binding.pos());
        return switch (binding.kind()) {
            case CONTAINER -> new VanillaContainerSource(pos, levels);
            case REFINED_STORAGE -> CompatLoader.refinedStorage
                    ? RsProbe.createSource(pos, levels, actorPlayer)
                    : new DeadSource("RS", pos, "Refined Storage is not installed");
            case APPLIED_ENERGISTICS -> CompatLoader.appliedEnergistics
                    ? Ae2Probe.createSource(pos, levels, actorPlayer)
                    : new DeadSource("AE2", pos, "Applied Energistics 2 is not installed");
        };
    }

    /**
     * Never alive and always empty; its available(wanted, limit) falls back to the interface
     * default, min(limit, 0). Its description keeps the label, coordinates, dimension and reason
     * so the unavailable backend stays visible in composite descriptions.
     */
    private record DeadSource(String label, GlobalPos pos, String reason) implements ItemSource {
        @Override
        public long extract(net.minecraft.world.item.ItemStack wanted, long count) {
            return 0L;
        }

        @Override
        public boolean contains(net.minecraft.world.item.ItemStack wanted) {
            return false;
        }

        @Override
        public long available(net.minecraft.world.item.ItemStack wanted) {
            return 0L;
        }

        @Override
        public boolean isAlive() {
            return false;
        }

        @Override
        public String describe() {
            BlockPos p = pos.pos();
            return label + " @ " + p.getX() + "," + p.getY() + "," + p.getZ() + " " + pos.dimension().location() + " (" + reason + ")";
        }
    }
}
