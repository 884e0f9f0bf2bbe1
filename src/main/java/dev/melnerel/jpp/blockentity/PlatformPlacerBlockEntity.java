/*
 * Holds one placer's settings, its progress and work counters, the player watching it, and a
 * registry of clear-confirmation tokens that is made only when first needed. A start request runs
 * precheck, which measures the target box through PlacementJob.atPlacer. A destructive planter
 * first gets a scan preview and a token, and commitClear later passes that token to
 * PlacementSessions.begin. The tick scheduler reports back through setProgress and publishWork,
 * which forward progress, work counters and material shortages to the viewer while that player is
 * online. Settings are saved with a data version, and settings plus progress are synced to clients
 * through the update tag.
 */
package dev.melnerel.jpp.blockentity;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.config.JPPConfig;
import dev.melnerel.jpp.execution.BedrockPlan;
import dev.melnerel.jpp.execution.ClearConfirmRegistry;
import dev.melnerel.jpp.execution.MaterialCheck;
import dev.melnerel.jpp.execution.PaymentLedger;
import dev.melnerel.jpp.execution.PlacementSession;
import dev.melnerel.jpp.execution.PlacementSessions;
import dev.melnerel.jpp.execution.PlacerHost;
import dev.melnerel.jpp.execution.PlacerTicks;
import dev.melnerel.jpp.execution.WorkProgress;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.placement.PlacementJob;
import dev.melnerel.jpp.placement.Planter;
import dev.melnerel.jpp.region.BlockEntityRule;
import dev.melnerel.jpp.region.MimicCopyRule;
import dev.melnerel.jpp.region.TilingMath;
import dev.melnerel.jpp.registry.JPPBlockEntityTypes;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The settings, progress, viewer, and confirmation tokens for one placer.
 */
public class PlatformPlacerBlockEntity extends BlockEntity implements PlacerHost {

    // this entity decides the shape of its own NBT
    private static final int DATA_VERSION = 1;

    /**
     * Keys shared by saveAdditional, loadAdditional and getUpdateTag; only getUpdateTag writes
     * Progress, though loading reads it whenever it is present.
     */
    private static final String KEY_VERSION = "Version";
    private static final String KEY_SETTINGS = "Settings";
    private static final String KEY_PROGRESS = "Progress";

    // most block reads one preview scan may make before it stops and reports an inexact count
    private static final long PREVIEW_READ_LIMIT = 64L * 1024L;

    /**
     * Phase codes sent with each progress push; phase() derives them and never stores one.
     */
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_CLEARING = 1;
    public static final int PHASE_PLACING = 2;

    /**
     * Only replaceState and loadAdditional assign this, and both store the clamped form.
     */
    private PlacerState state = PlacerState.DEFAULT;
    private PlacementProgress progress = PlacementProgress.IDLE;
    /**
     * Last counters published by the scheduler, kept so sendWork can resend them and stopPlacement
     * can keep the counts while switching the state to idle.
     */
    private WorkProgress work = WorkProgress.IDLE_VALUE;
    /**
     * Shortage rows, filled only by reportShortage for a session stalled for lack of items and
     * emptied when a new session is installed.
     */
    private List<MaterialCheck.Need<BlockState>> needs = List.of();

    /**
     * Set only on the server; viewerPlayer clears it once that player is no longer on the server's
     * player list.
     */
    @Nullable
    private UUID viewer;
    /**
     * Setting this to null on stop or removal drops every outstanding token, so an old preview
     * token can no longer be consumed.
     */
    @Nullable
    private ClearConfirmRegistry confirms;
    /**
     * Installed by beginResult; pushProgress drops it once it reports finished.
     */
    @Nullable
    private PlacementSession<BlockPos, BlockState> session;

    @Override
    public void publishWork(WorkProgress next) {
        // The counters are stored even with no viewer, so a later sendWork still shows them.
        work = next;
        ServerPlayer player = viewerPlayer();
        if (player != null) {
            // Sends without details: one payload with the counters and an empty Needs list.
            sendWork(player, false);
        }
    }

    /**
     * Sends the work counters to {@code player}; with details, the material
     * needs follow in pages of 64 rows.
     */
    public void sendWork(ServerPlayer player, boolean details) {
        // Rows are paged 64 at a time: 0 needs gives max(1, 0) = 1 empty page, 64 gives 1 page,
        // and 65 gives (65 + 63) / 64 = 2 pages holding rows 0 to 63 and row 64.
        int pages = details ? Math.max(1, (needs.size() + 63) / 64) : 1;
        for (int page = 0; page < pages; page++) {
            var tag = new CompoundTag();
            tag.putLong("Done", work.done());
            tag.putLong("Total", work.total());
            tag.putLong("ChunksDone", work.chunksDone());
            tag.putLong("ChunksTotal", work.chunksTotal());
            tag.putInt("X", work.chunkX());
            tag.putInt("Z", work.chunkZ());
            tag.putInt("State", work.state());
            // True only on page 0 of a detailed send; every page repeats the same counters.
            tag.putBoolean("First", details && page == 0);
            var rows = new ListTag();
            if (details) {
                for (int i = page * 64; i < Math.min(needs.size(), (page + 1) * 64); i++) {
                    var need = needs.get(i);
                    var row = new CompoundTag();
                    // Only the block's registry key is written, so block-state properties are not
                    // sent.
                    row.putString("Block", BuiltInRegistries.BLOCK.getKey(need.state().getBlock()).toString());
                    row.putLong("Required", need.required());
                    row.putLong("Available", need.available());
                    rows.add(row);
                }
            }
            tag.put("Needs", rows);
            // Each page is its own payload, tagged with this placer's position.
            PacketDistributor.sendToPlayer(player, new JppPayloads.PlacementWorkUpdate(worldPosition, tag));
        }
    }

    public PlatformPlacerBlockEntity(BlockPos pos, BlockState blockState) {
        super(JPPBlockEntityTypes.PLATFORM_PLACER.get(), pos, blockState);
    }

    @Override
    public void setRemoved() {
        // Scheduling stops first so no tick reaches this host after its session is dropped;
        // progress is then assigned directly, not through setProgress, so no report or packet goes
        // out.
        PlacerTicks.stop(this);
        session = null;
        viewer = null;
        confirms = null;
        progress = new PlacementProgress(progress.total(), progress.done(), false);
        super.setRemoved();
    }

    // -- PlacerHost ----------------------------------------------------

    @Override
    public PlacerState state() {
        return state;
    }

    @Override
    public PlacementProgress progress() {
        return progress;
    }

    /**
     * Normalises and installs a state change.
     */
    public void replaceState(PlacerState next) {
        // Client mirrors ignore this; they receive settings only through the block update.
        if (!serverSide()) {
            return;
        }
        var clamped = next.clamped();
        // A request that clamps to the current state changes nothing, and is neither saved nor
        // sent.
        if (clamped.equals(state)) {
            return;
        }
        state = clamped;
        setChanged();
        // Passing the same old and new block state still makes the level send this entity's update
        // packet, which carries getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
    }

    @Override
    public void setProgress(PlacementProgress next) {
        // Equal progress is ignored, so repeated identical reports neither mark the chunk dirty
        // nor resend.
        if (!serverSide() || next.equals(progress)) {
            return;
        }
        boolean wasRunning = progress.running();
        progress = next;
        setChanged();
        // Reports fire only on the transition from running to stopped, so a shortage or failure is
        // told once per stop.
        if (wasRunning && !next.running()) {
            reportShortage();
            if (session != null && session.status() == PlacementSession.Status.FAILED) {
                ServerPlayer recipient = viewerPlayer();
                if (recipient != null) {
                    JppChat.tell(recipient, Component.translatable("justplatformplacer.chat.placement.failed", session.failure()));
                }
            }
        }
        // Runs on every accepted change, after any stop report.
        pushProgress();
    }

    public void setViewer(@Nullable UUID player) {
        if (serverSide()) {
            viewer = player;
        }
    }

    @Nullable
    public UUID viewer() {
        return viewer;
    }

    /**
     * Whether the tick scheduler is currently running this placer.
     */
    public boolean running() {
        // Asks the scheduler rather than progress.running(), so the two can disagree.
        return PlacerTicks.isRunning(level, worldPosition);
    }

    /**
     * Whether this is a live server block entity, not a client mirror.
     */
    private boolean serverSide() {
        return level != null && !level.isClientSide;
    }

    // -- confirmations -------------------------------------------------

    /**
     * The settings component of this placer's identity, derived from its
     * block position and its settings.
     */
    public long confirmHash() {
        // Preview tokens are issued against this value, so it ties a token to this position and
        // these settings.
        return PlacementSessions.settingsHash(worldPosition, state);
    }

    /**
     * The deletion component for {@code dimId}, bound to this placer's
     * confirmation hash.
     */
    public long deleteHash(String dimId) {
        // Combines this placer's confirmation hash with the text form of the dimension id.
        return ClearConfirmRegistry.hash(confirmHash(), ClearConfirmRegistry.text(dimId));
    }

    private ClearConfirmRegistry confirms() {
        // Created on first use, so a placer that never confirms anything holds no registry.
        if (confirms == null) {
            confirms = new ClearConfirmRegistry();
        }
        return confirms;
    }

    public long issueConfirm(ServerPlayer player, long hash) {
        long now = level.getGameTime();
        if (confirms != null) {
            // Expired tokens are pruned before issuing, and only when a registry already exists,
            // so none is created just to prune it.
            confirms.expire(now);
        }
        // The token is bound to the player's UUID, this position as a long, the hash and the
        // current game time.
        return confirms().issue(player.getUUID(), worldPosition.asLong(), hash, now);
    }

    public boolean consumeConfirm(ServerPlayer player, long token, long hash) {
        // With no registry, no token was issued since the last stop or removal, so this answers
        // false without creating one.
        return confirms != null && confirms.consume(
                player.getUUID(), worldPosition.asLong(), token, hash, level.getGameTime());
    }

    // -- placement -----------------------------------------------------

    /** What one Place resolves to: run, need an answer first, or refuse. */
    public record StartResult(@Nullable Component refusal, @Nullable Preview preview) {
        /**
         * Refusal set means refused; preview set means waiting for confirmation; both null means
         * the placement began.
         */
        private static StartResult refused(Component message) {
            return new StartResult(message, null);
        }

        private static StartResult preview(Preview value) {
            return new StartResult(null, value);
        }

        private static StartResult started() {
            return new StartResult(null, null);
        }
    }

    /**
     * What a destructive start would clear, plus the confirmation token that
     * lets it go ahead.
     */
    public record Preview(
            long blocksToClear, int containersToVoid, boolean willRestoreFloorBedrock,
            boolean willRestoreCeilingBedrock, boolean exact, long token) {
    }

    /**
     * Entry point for a fresh placement.
     *
     * <p>A start that needs confirmation is not begun here; it returns a
     * preview of what it would clear and a token to confirm it with.
     */
    public StartResult start(ServerPlayer player) {
        // The precheck runs first, so a busy or unmeasurable placer never pays for a preview scan.
        Component refusal = precheck();
        if (refusal != null) {
            return StartResult.refused(refusal);
        }
        if (PlacementSessions.requiresConfirmation(state.planter().destructive())) {
            // Nothing begins here; a null preview, from no server level or an unmeasurable job,
            // becomes the invalid refusal.
            Preview preview = scanPreview(player);
            return preview == null ? StartResult.refused(invalid()) : StartResult.preview(preview);
        }
        // Non-destructive starts pass token 0 and go through the same installation as a confirmed
        // clear.
        Component failure = beginResult(PlacementSessions.begin(
                this, player, confirms(), player.getUUID(), 0L));
        return failure == null ? StartResult.started() : StartResult.refused(failure);
    }

    /**
     * Stops the running job.
     */
    public void stopPlacement() {
        // Counts are kept and only the state becomes idle; this is published before the server
        // check.
        publishWork(new WorkProgress(
                work.done(), work.total(), work.chunksDone(),
                work.chunksTotal(), work.chunkX(), work.chunkZ(), WorkProgress.IDLE));
        if (!serverSide()) {
            return;
        }
        // The scheduler stops before the session is dropped, and the token registry is discarded
        // with it.
        PlacerTicks.stop(this);
        session = null;
        confirms = null;
        // Because the session is already null, the stop reports in setProgress find no session;
        // only the progress push goes out.
        setProgress(new PlacementProgress(progress.total(), progress.done(), false));
    }

    public int progressPhase() {
        return phase();
    }

    /**
     * Begins a destructive placement confirmed by {@code token}.
     *
     * @return the refusal, or null once the placement has started
     */
    @Nullable
    public Component commitClear(ServerPlayer player, long token) {
        // Only destructive planters have anything to confirm.
        if (!state.planter().destructive()) {
            return Component.translatable("justplatformplacer.chat.clear.notdestructive");
        }
        // Checked again because the settings or the scheduler may have changed since the preview
        // was issued.
        Component refusal = precheck();
        if (refusal != null) {
            return refusal;
        }
        // A token that does not confirm this start comes back as a session awaiting confirmation,
        // which beginResult refuses as stale.
        return beginResult(PlacementSessions.begin(
                this, player, confirms(), player.getUUID(), token));
    }

    /**
     * Installs a freshly begun session.
     *
     * @return null once the session runs, otherwise why it could not start
     */
    @Nullable
    private Component beginResult(@Nullable PlacementSession<BlockPos, BlockState> started) {
        if (started == null) {
            // With no session, the reason is busy if the scheduler now runs this placer, and
            // invalid otherwise.
            return running() ? busy() : invalid();
        }
        if (started.status() == PlacementSession.Status.AWAITING_CONFIRM) {
            // the token did not confirm this start; drop the waiting session
            PlacerTicks.stop(this);
            session = null;
            return Component.translatable("justplatformplacer.chat.confirm.stale");
        }
        // Old shortage rows are cleared so the detailed send below shows none from a previous run.
        needs = List.of();
        session = started;
        // Progress and counters go out before the detailed send, so the viewer sees the new totals
        // with an empty needs list.
        setProgress(started.progress());
        publishWork(started.workProgress());
        ServerPlayer recipient = viewerPlayer();
        if (recipient != null) {
            sendWork(recipient, true);
        }
        return null;
    }

    /**
     * The conditions under which this block entity refuses, in the order it
     * is willing to say each thing first.
     */
    @Nullable
    private Component precheck() {
        // dimension targets are not started from here
        if (state.planter() == Planter.DIMENSION) {
            return Component.translatable("justplatformplacer.chat.placement.dimension_via_panel");
        }
        // Order of refusals: dimension planter, busy, empty region, measurement refusal, then
        // build height.
        if (running()) {
            return busy();
        }
        // A region with no blocks is refused before any box math.
        if (state.region().blockCount() <= 0) {
            return invalid();
        }
        var measurement = measure();
        if (measurement.refusal() != null) {
            return measurement.refusal();
        }
        var job = measurement.job();
        // The job must lie between the level's minimum and maximum build heights; otherwise the
        // refusal reports both spans.
        return job.insideBuildHeight(level.getMinBuildHeight(), level.getMaxBuildHeight())
                ? null
                : outOfHeight(job);
    }

    private Measurement measure() {
        // Unlike job(), this lets the missing-level exception through to the caller.
        if (!(level instanceof ServerLevel)) {
            throw new IllegalStateException("Placer " + worldPosition + " measured its clear box with no server level");
        }
        // Palette rules are checked before the box is measured: a mimic refuses first, then the
        // first palette block that carries a block entity.
        if (MimicCopyRule.containsMimic(state.region().palette())) {
            return Measurement.refused(MimicCopyRule.savedRegionRefusal());
        }
        Optional<BlockState> carried = BlockEntityRule.firstInPalette(state.region().palette());
        if (carried.isPresent()) {
            return Measurement.refused(BlockEntityRule.savedRegionRefusal(carried.get()));
        }
        PlacementJob job;
        try {
            job = measuredJob();
        } catch (TilingMath.OutsideAddressableWorld boxLeavesWorld) {
            JustPlatformPlacer.LOGGER.debug("Placer {} cannot measure its own clear box", worldPosition, boxLeavesWorld);
            return Measurement.refused(outOfWorld());
        } catch (RuntimeException cannotMeasure) {
            JustPlatformPlacer.LOGGER.debug("Placer {} cannot measure its own clear box", worldPosition, cannotMeasure);
            return Measurement.refused(invalid());
        }
        return Measurement.withJob(job);
    }

    /**
     * A self-measurement: the clear box if it exists, the reason if it does not.
     */
    public record Measurement(@Nullable PlacementJob job, @Nullable Component refusal) {
        public Measurement {
            // Exactly one of the two must be set; both null or both set throws.
            if ((job == null) == (refusal == null)) {
                throw new IllegalArgumentException("a measurement is either a box or a reason, never both");
            }
        }

        static Measurement withJob(PlacementJob job) {
            return new Measurement(job, null);
        }

        static Measurement refused(Component refusal) {
            return new Measurement(null, refusal);
        }
    }

    private Component outOfWorld() {
        return Component.translatable("justplatformplacer.chat.placement.out_of_world", TilingMath.MAX_WORLD_COORD);
    }

    private Component outOfHeight(PlacementJob job) {
        return Component.translatable(
                "justplatformplacer.chat.placement.out_of_height",
                job.placementOrigin().getY(), job.worldMax().getY(),
                level.getMinBuildHeight(), level.getMaxBuildHeight() - 1);
    }

    private static Component busy() {
        return Component.translatable("justplatformplacer.chat.placement.busy");
    }

    private static Component invalid() {
        return Component.translatable("justplatformplacer.chat.placement.invalid");
    }

    /**
     * Pushes the job's numbers at the viewer.
     */
    private void pushProgress() {
        ServerPlayer player = viewerPlayer();
        // With no viewer nothing is sent, and a finished session is kept until the next push that
        // finds one.
        if (player == null) {
            return;
        }
        // a finished session is dropped so the phase reads idle
        if (session != null && session.isFinished()) {
            session = null;
        }
        // The phase is read after the finished session may have been dropped, so it then reads
        // idle.
        JppPayloads.sendProgress(player, worldPosition, progress.done(), progress.total(), phase());
    }

    @Nullable
    private ServerPlayer viewerPlayer() {
        var target = viewer;
        // On a client, or with no level, there is no player to address.
        if (target != null && level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            var player = serverLevel.getServer().getPlayerList().getPlayer(target);
            if (player == null) {
                // An offline viewer is forgotten; later updates go nowhere until setViewer is
                // called again.
                viewer = null;
            }
            return player;
        }
        return null;
    }

    /**
     * Which half of the job the numbers describe, derived from state rather
     * than stored.
     */
    private int phase() {
        var current = session;
        // Both a session and the scheduler must be active; either one alone reads idle.
        if (current == null || !PlacerTicks.isRunning(level, worldPosition)) {
            return PHASE_IDLE;
        }
        // PLACE maps to placing; every other session phase counts as clearing.
        return switch (current.phase()) {
            case PLACE -> PHASE_PLACING;
            default -> PHASE_CLEARING;
        };
    }

    /**
     * When the session stalled for lack of items, tells the viewer what is
     * missing.
     */
    private void reportShortage() {
        var current = session;
        // Only an item stall is reported here; any other stop adds nothing.
        if (current == null || current.status() != PlacementSession.Status.STALLED_NO_ITEMS) {
            return;
        }
        // Kept in the field so later detailed sendWork calls can page the same rows.
        needs = current.materialShortages();
        if (!needs.isEmpty()) {
            var recipient = viewerPlayer();
            if (recipient != null) {
                sendWork(recipient, true);
                JppChat.tell(recipient, Component.translatable(
                        "justplatformplacer.chat.placement.materials", needs.size()));
                // Chat lists at most 8 shortages, while the full list goes out in pages: 20 needs
                // gives a count of 20, 8 chat lines and one page.
                for (var need : needs.subList(0, Math.min(8, needs.size()))) {
                    tellShortage(recipient, need.missing(), need.state());
                }
            }
            return;
        }
        // no material list; fall back to the single payment that ran short
        var pay = current.shortage();
        var player = viewerPlayer();
        // Needs both a recorded payment shortage and an online viewer.
        if (pay != null && player != null) {
            tellShortage(player, pay.missing(), pay.want());
        }
    }

    private static void tellShortage(ServerPlayer player, long missing, BlockState state) {
        JppChat.tell(player, Component.translatable(
                "justplatformplacer.chat.placement.shortage",
                missing, state.getBlock().getName()));
    }

    /**
     * The measured target box, or the reason there is none.
     */
    public Measurement pasteTarget() {
        // Public access to the same measurement precheck uses, refusal included.
        return measure();
    }

    /**
     * The measured job, or {@code null} if it cannot be measured.
     */
    @Nullable
    private PlacementJob job() {
        try {
            // Any runtime failure becomes null here, so the preview loses the specific reason.
            return measuredJob();
        } catch (RuntimeException refused) {
            JustPlatformPlacer.LOGGER.debug("Placer {} cannot measure its own clear box", worldPosition, refused);
            return null;
        }
    }

    /**
     * The measurement itself, uncaught.
     */
    private PlacementJob measuredJob() {
        if (!(level instanceof ServerLevel)) {
            throw new IllegalStateException("Placer " + worldPosition + " measured its clear box with no server level");
        }
        // The repeat cap passed in is one value, the larger of the configured X and Z maxima.
        return PlacementJob.atPlacer(
                state.region(), worldPosition,
                state.repeatX(), state.repeatZ(), state.originOffset(),
                state.planter(), state.materialize(),
                Math.max(JPPConfig.MAX_REPEAT_X.get(), JPPConfig.MAX_REPEAT_Z.get()), state.facing());
    }

    // -- preview and confirmation --------------------------------------

    private static boolean isBedrock(BlockState state) {
        return state.is(Blocks.BEDROCK);
    }

    private static int bedrockCode(BlockState state) {
        // Air maps to empty, bedrock to bedrock, and anything else to other.
        return state.isAir() ? BedrockPlan.CODE_EMPTY : (isBedrock(state) ? BedrockPlan.CODE_BEDROCK : BedrockPlan.CODE_OTHER);
    }

    /**
     * Walks every column of the clear box from floor to ceiling and counts
     * what it would disturb.
     *
     * <p>The scan stops early, and the preview is marked inexact, once it
     * runs out of its read or time budget or reaches an unloaded chunk.
     */
    @Nullable
    private Preview scanPreview(ServerPlayer player) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        var job = job();
        if (job == null) {
            return null;
        }
        // Only the X and Z span of the box is used; each column is scanned over the level's full
        // build height, whatever the box's own Y range.
        BlockPos min = job.placementOrigin();
        BlockPos max = job.worldMax();
        int floorY = level.getMinBuildHeight();
        int ceilingY = level.getMaxBuildHeight() - 1;
        // With build heights -64 and 320: ceilingY is 319, so 319 + 64 + 3 = 386 reads per column,
        // and the 65536 limit allows 169 whole columns, since 170 × 386 = 65620.
        long columnReads = (long) ceilingY - floorY + 3L; // air column + two bedrock checks
        long reads = 0;
        long nonAir = 0;
        int containers = 0;
        boolean floor = false;
        boolean ceiling = false;
        boolean exact = true;
        long previewStarted = System.nanoTime();
        var cursor = new BlockPos.MutableBlockPos();
        sweep:
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                // Checked before each column, so a column is counted whole or not at all; the time
                // budget converts the configured milliseconds to nanoseconds, and getChunkNow
                // returns null for an unloaded chunk without loading it.
                if (reads + columnReads > PREVIEW_READ_LIMIT
                        || System.nanoTime() - previewStarted
                                > JPPConfig.CLEAR_MILLIS_PER_TICK.get() * 1_000_000L
                        || serverLevel.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) {
                    exact = false;
                    break sweep;
                }
                reads += columnReads;
                cursor.set(x, floorY, z);
                int floorCode = bedrockCode(serverLevel.getBlockState(cursor));
                cursor.set(x, ceilingY, z);
                int ceilingCode = bedrockCode(serverLevel.getBlockState(cursor));
                // The top bound passed is one above the ceiling, the exclusive build limit.
                var plan = BedrockPlan.decide(floorCode, ceilingCode, floorY, ceilingY + 1);
                // Flags are ORed across columns, so any one column that needs a restore sets them.
                floor |= plan.restoreFloor();
                ceiling |= plan.restoreCeiling();
                // Every non-air block counts, bedrock included; containers are block entities that
                // implement Container.
                for (int y = floorY; y <= ceilingY; y++) {
                    cursor.set(x, y, z);
                    if (serverLevel.getBlockState(cursor).isAir()) {
                        continue;
                    }
                    nonAir++;
                    if (serverLevel.getBlockEntity(cursor) instanceof Container) {
                        containers++;
                    }
                }
            }
        }
        // The token is issued even for an inexact preview and is bound to the current confirmation
        // hash.
        return new Preview(nonAir, containers, floor, ceiling, exact, issueConfirm(player, confirmHash()));
    }

    // -- persistence ---------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Progress is not saved, so a reloaded placer starts with its initial progress unless the
        // tag carries one, as the update tag does.
        tag.putInt(KEY_VERSION, DATA_VERSION);
        var settings = new CompoundTag();
        // Saved with the flag true, while the client sync encodes with false.
        state.encode(settings, provider, true);
        tag.put(KEY_SETTINGS, settings);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // A missing version reads as 0 and is accepted; a newer one leaves every field as it was.
        int version = tag.getInt(KEY_VERSION);
        if (version > DATA_VERSION) {
            JustPlatformPlacer.LOGGER.warn("Placer at {} was written by data version {}, reading nothing from it",
                    worldPosition, version);
            return;
        }
        if (tag.contains(KEY_SETTINGS, Tag.TAG_COMPOUND)) {
            try {
                // Clamped so loaded settings keep the same bounds as replaceState.
                state = PlacerState.decode(tag.getCompound(KEY_SETTINGS), provider).clamped();
            } catch (RuntimeException malformed) {
                // unreadable settings fall back to defaults instead of failing the load
                JustPlatformPlacer.LOGGER.warn(
                        "Placer at {} in {} could not read its saved settings: {}",
                        worldPosition, level == null ? "<no level yet>" : level.dimension().location(), malformed.toString());
                state = PlacerState.DEFAULT;
            }
        }
        if (tag.contains(KEY_PROGRESS, Tag.TAG_COMPOUND)) {
            progress = PlacementProgress.fromTag(tag.getCompound(KEY_PROGRESS));
        }
    }

    // -- client synchronisation ----------------------------------------

    /**
     * The synced state: settings and progress.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Built fresh rather than from saveAdditional, so it adds progress and encodes settings
        // with the other flag.
        var tag = new CompoundTag();
        tag.putInt(KEY_VERSION, DATA_VERSION);
        var settings = new CompoundTag();
        state.encode(settings, provider, false);
        tag.put(KEY_SETTINGS, settings);
        tag.put(KEY_PROGRESS, progress.toTag());
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
