package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.compat.CompatSourceFactory;
import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.config.JPPConfig;
import dev.melnerel.jpp.placement.Binding;
import dev.melnerel.jpp.placement.Materialize;
import dev.melnerel.jpp.placement.PlacementJob;
import dev.melnerel.jpp.placement.PlacementSequence;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * The production assembly of one placement session from a placer's live state: the single place that turns a
 * {@link PlacerHost} into a started {@link PlacementSession} on the {@link PlacerTicks} scheduler. Heavy MC types
 * stay in this assembly seam; the session core and scheduler remain behind their unit-tested boundaries.
 */
public final class PlacementSessions {

    private PlacementSessions() {
    }

    /**
     * Builds one session for {@code host}, starts it on the {@link PlacerTicks} scheduler and returns it. Returns
     * null when the launch cannot start (not a server level, empty region, rejected settings, paste box outside
     * build height, session construction failure, or the scheduler refusing it). A destructive launch whose
     * confirmation is required but not granted starts awaiting confirmation.
     *
     * @param actor the player driving the launch, passed to the item source; may be null.
     * @param registry used to consume the secondary-confirmation token; null means the token cannot be consumed.
     * @param player the launching player's identity; null means the token cannot be consumed.
     * @param confirmToken the confirmation token to consume.
     */
    @Nullable
    public static PlacementSession<BlockPos, BlockState> begin(
            PlacerHost host,
            @Nullable ServerPlayer actor,
            @Nullable ClearConfirmRegistry registry,
            @Nullable UUID player,
            long confirmToken) {
        // prepare returns null for every launch that cannot start, and nothing is built.
        Prepared p = prepare(host, actor);
        if (p == null) {
            return null;
        }
        boolean needsConfirm = requiresConfirmation(p.job().planter().destructive());
        // The token is consumed only when confirmation is needed. Failing to consume it starts the
        // session awaiting confirmation instead of refusing it.
        boolean cleared = !needsConfirm
                || consumesToken(registry, player, p, confirmToken);
        PlacementSession<BlockPos, BlockState> session;
        try {
            session = new PlacementSession<>(
                    p.job().planter(),
                    p.job().sequence(),
                    p.region().palette(),
                    p.core(),
                    p.writer(),
                    p.level().getMinBuildHeight(),
                    p.level().getMaxBuildHeight(),
                    !cleared);
            // A material check is added only when a source exists, which happens only in
            // REAL_BLOCKS mode.
            if (p.source() != null) {
                session.requireMaterials(new MaterialCheckImpl(
                        p.job(), p.region(), p.writer(), p.source(), p.pos()));
            }
        } catch (RuntimeException e) {
            // A session that cannot be built is logged and the launch does not start.
            JustPlatformPlacer.LOGGER.warn(
                    "Placer at {} in {} refused to start: {}",
                    p.pos(), p.level().dimension().location(), e.getMessage());
            return null;
        }
        // A session the scheduler refuses is discarded, and null is returned.
        if (!PlacerTicks.start(host, session)) {
            return null;
        }
        return session;
    }

    /** Consumes the secondary-confirm token; false when there is no registry or no player to consume it for. */
    private static boolean consumesToken(
            @Nullable ClearConfirmRegistry registry, @Nullable UUID player, Prepared p, long confirmToken) {
        if (registry == null || player == null) {
            return false;
        }
        long gameTime = p.level().getGameTime();
        // The token is bound to the player, the placer position, the settings hash and the current
        // game time.
        return registry.consume(
                player, p.pos().asLong(), confirmToken, settingsHash(p.pos(), p.settings()), gameTime);
    }

    /** Whether a launch with this planter mode needs the secondary-confirmation handshake (config-gated). */
    public static boolean requiresConfirmation(boolean destructivePlanter) {
        // The config is read on every call, so a change applies to the next launch.
        return destructivePlanter
                && JPPConfig.CLEAR_MODE_REQUIRES_SECONDARY_CONFIRM.get();
    }

    /**
     * The settings hash binding a confirmation token to the reviewed launch inputs (position, planter, materialize,
     * repeats, offset, content, facing), so changed settings invalidate a previously displayed confirmation.
     */
    public static long settingsHash(BlockPos pos, PlacerState settings) {
        RegionSnapshot region = settings.region();
        // Argument order is part of the hash. Adding or reordering an input invalidates every
        // outstanding confirmation.
        return ClearConfirmRegistry.hash(
                pos.asLong(),
                settings.planter().ordinal(),
                settings.materialize().ordinal(),
                settings.repeatX(),
                settings.repeatZ(),
                settings.originOffset().getX(),
                settings.originOffset().getY(),
                settings.originOffset().getZ(),
                region.contentHash(),
                settings.facing().ordinal());
    }

    @Nullable
    private static Prepared prepare(PlacerHost host, @Nullable ServerPlayer actor) {
        if (!(host.getLevel() instanceof ServerLevel level)) {
            return null;
        }
        BlockPos pos = host.getBlockPos();
        PlacerState state = host.state();
        RegionSnapshot region = state.region();
        if (region.blockCount() <= 0) {
            return null;
        }
        PlacementJob job;
        try {
            job = PlacementJob.atPlacer(
                    region,
                    pos,
                    state.repeatX(),
                    state.repeatZ(),
                    state.originOffset(),
                    state.planter(),
                    state.materialize(),
                    maxRepeat(),
                    state.facing());
        } catch (RuntimeException e) {
            // Invalid settings are logged and nothing is launched.
            JustPlatformPlacer.LOGGER.warn(
                    "Placer at {} in {} rejected its own settings: {}",
                    pos, level.dimension().location(), e.getMessage());
            return null;
        }
        // The whole paste box must lie within the level's build height.
        if (!job.insideBuildHeight(level.getMinBuildHeight(), level.getMaxBuildHeight())) {
            JustPlatformPlacer.LOGGER.warn(
                    "Placer at {} in {} refused a paste box spanning Y {}..{}, outside build height {}",
                    pos, level.dimension().location(),
                    job.placementOrigin().getY(), job.worldMax().getY(), level.getMinBuildHeight());
            return null;
        }
        // A mimic factory exists only for mimic modes. Otherwise the core uses the identity
        // mapping.
        MimicPlacementFactory mimic =
                job.materialize().isMimic() ? new JppMimicFactory(level) : null;
        // Only real blocks draw items from a source.
        ItemSource source = job.materialize() == Materialize.REAL_BLOCKS
                ? sourceFor(level, pos, state, actor, job)
                : null;
        LevelPlacementWriter writer = new LevelPlacementWriter(level, mimic, pos);
        PlacementCore<BlockPos, BlockState> core = new PlacementCore<>(
                ItemStackDrawers.ledgerFor(source, job.materialize()),
                mimic == null ? MimicMapper.identity() : mimic,
                writer);
        // The session's palette comes from job.snapshot(), not from the placer state's region.
        return new Prepared(level, pos, state, job.snapshot(), job, writer, core, source);
    }

    /**
     * Builds the item source from the placer's bindings; candidate containers that would be removed by the clear are
     * filtered out through {@link #survivesClear}.
     */
    private static ItemSource sourceFor(
            ServerLevel level, BlockPos pos, PlacerState state, @Nullable ServerPlayer actor, PlacementJob job) {
        // The placer state's bindings are converted to the placement Binding type expected by the
        // source factory.
        List<Binding> bindings = new ArrayList<>(state.bindings().size());
        for (PlacerState.Binding b : state.bindings()) {
            bindings.add(new Binding(b.dimension(), b.pos(), b.kind()));
        }
        return CompatSourceFactory.buildSource(
                level, pos, bindings, level.getServer()::getLevel, actor,
                where -> survivesClear(level, pos, job, where));
    }

    /**
     * A candidate container survives an intended clear unless it lies inside the footprint (other than at the
     * placer's own cell) or is half of a double chest whose other half does.
     */
    private static boolean survivesClear(
            ServerLevel level, BlockPos placer, PlacementJob job, GlobalPos where) {
        // Containers always survive a non-destructive launch or a launch into another dimension.
        if (!job.planter().destructive() || !where.dimension().equals(level.dimension())) {
            return true;
        }
        BlockPos p = where.pos();
        // The placer's own cell is exempt even when it lies inside the footprint.
        if (insideClear(job, p) && !p.equals(placer)) {
            return false;
        }
        if (level.getChunkSource().getChunkNow(p.getX() >> 4, p.getZ() >> 4) == null) {
            return true; // unloaded: the other chest half cannot be checked
        }
        BlockState block = level.getBlockState(p);
        if (!(block.getBlock() instanceof ChestBlock)
                || block.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return true;
        }
        // If the connected half lies in the footprint, the clear would break the pair, so this
        // half is excluded too.
        BlockPos other = p.relative(ChestBlock.getConnectedDirection(block));
        return !insideClear(job, other) || other.equals(placer);
    }

    private static boolean insideClear(PlacementJob job, BlockPos p) {
        PlacementSequence s = job.sequence();
        // The test uses x and z only, because the clear spans the full build height. Bounds are
        // half-open: origin 10 with footprint 4 covers 10..13.
        return p.getX() >= s.originX() && p.getX() < s.originX() + s.footprintX()
                && p.getZ() >= s.originZ() && p.getZ() < s.originZ() + s.footprintZ();
    }

    private static int maxRepeat() {
        // The larger of the two limits is passed as the single bound.
        return Math.max(JPPConfig.MAX_REPEAT_X.get(), JPPConfig.MAX_REPEAT_Z.get());
    }

    private record Prepared(
            ServerLevel level,
            BlockPos pos,
            PlacerState settings,
            RegionSnapshot region,
            PlacementJob job,
            LevelPlacementWriter writer,
            PlacementCore<BlockPos, BlockState> core,
            @Nullable ItemSource source) {}
}
