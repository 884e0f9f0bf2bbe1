/*
 * Defines the mod's client/server protocol: the payload records, their stream codecs, and the
 * registration that ties each payload type to one direction and one handler. When the mod bus
 * fires the payload registration event, every clientbound type goes to JppClientSink.receive and
 * every serverbound type goes to JppServerHandlers::handle. Each type's direction is first
 * recorded in a shared concurrent map, which later callers can query by type id. Server-side send
 * helpers build clientbound payloads for a single player. openConfigScreen checks the encoded
 * settings size against the rule limit before it sends anything. Several payloads pack boolean
 * rules into one int through the shared bit and flagged helpers.
 */
package dev.melnerel.jpp.network;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;
import dev.melnerel.jpp.config.JPPRules;
import dev.melnerel.jpp.placement.PlacementJob;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers every JPP packet. */
@EventBusSubscriber(modid = "justplatformplacer", bus = EventBusSubscriber.Bus.MOD)
public final class JppPayloads {

    /**
     * Only static members and nested records live here, so the class is never instantiated.
     */
    private JppPayloads() {
    }

    /**
     * Protocol string. Bump it and every client/server pair refuses to connect rather than
     * silently disagreeing about a payload layout.
     */
    static final String PROTOCOL = "10";

    /**
     * Shared compound-tag codec for the settings, palette and work-detail payloads, and for
     * regionPayloadBytes. The supplier makes a fresh NbtAccounter for each decode, so every
     * incoming tag gets its own quota of 1 << 22 (4,194,304) accounted bytes, and decoding fails
     * once that quota is exceeded.
     */
    private static final StreamCodec<ByteBuf, CompoundTag> STATE_TAG =
            ByteBufCodecs.compoundTagCodec(() -> NbtAccounter.create(1 << 22));

    /**
     * UTF-8 string list capped at 8 elements, used for the import-failure arguments; the list
     * codec rejects a longer list.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRING_LIST =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list(8));

    /**
     * Packet types registered for the current protocol, tagged with their only valid
     * direction.
     */
    private static final Map<ResourceLocation, PacketFlow> registered = new ConcurrentHashMap<>();

    /** Set [bit] to [value], leaving the rest of [flags] untouched. */
    static int bit(int flags, int bit, boolean value) {
        // Works for bit positions 0 to 31 and touches only that one bit. For example, bit(0b0101,
        // 1, true) gives 0b0111, and bit(0b0111, 2, false) gives 0b0011.
        return value ? flags | (1 << bit) : flags & ~(1 << bit);
    }

    /**
     * True when the given bit is set. For example, flagged(54, 2) is true because 54 is 0b110110,
     * while flagged(54, 3) is false.
     */
    static boolean flagged(int flags, int bit) {
        return (flags & (1 << bit)) != 0;
    }

    /** Pack a dimension's rules into one bitmap. */
    public static int createFlags(
            int timeMode, boolean alwaysClear, boolean monsters, boolean animals, boolean isPublic) {
        // timeMode occupies bits 0 and 1 and is not masked here, so it must fit in two bits;
        // readers take only (flags >> BIT_TIME) & 3. Unlike DimensionRow.flags, this never sets
        // BIT_OWN or BIT_LOADED. Worked example: createFlags(2, true, false, true, true) is 2 | 4
        // | 16 | 32 = 54.
        int flags = (timeMode << DimensionRow.BIT_TIME);
        flags = bit(flags, DimensionRow.BIT_CLEAR, alwaysClear);
        flags = bit(flags, DimensionRow.BIT_MONSTERS, monsters);
        flags = bit(flags, DimensionRow.BIT_ANIMALS, animals);
        return bit(flags, DimensionRow.BIT_PUBLIC, isPublic);
    }

    /**
     * Returns an immutable copy of the registered ids, so later additions to the map do not show
     * up in a set already returned.
     */
    public static Set<ResourceLocation> registeredTypes() {
        return Set.copyOf(registered.keySet());
    }

    /**
     * Looks up the direction recorded during registration; asking about a type that never went
     * through registeredPayload throws instead of returning null.
     */
    public static PacketFlow registeredFlow(CustomPacketPayload.Type<?> type) {
        PacketFlow flow = registered.get(type.id());
        if (flow == null) {
            throw new IllegalArgumentException("Unregistered JPP payload " + type.id());
        }
        return flow;
    }

    /** Remembers which direction a packet type was declared in, and refuses a second one. */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> registeredPayload(
            CustomPacketPayload.Type<T> type, PacketFlow flow) {
        // putIfAbsent is atomic, so the first direction for an id is kept. Registering the same id
        // again with the same flow is a no-op, and only a different flow throws.
        PacketFlow previous = registered.putIfAbsent(type.id(), flow);
        if (previous != null && previous != flow) {
            throw new IllegalStateException("Conflicting payload direction " + type.id());
        }
        return type;
    }

    /**
     * Runs once per registration event. Each registeredPayload call records the type's direction
     * before the registrar sees it, so a type declared both ways stops registration with an
     * IllegalStateException. All payloads share one registrar versioned by PROTOCOL.
     */
    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload registered below is bound to this one version string, so changing any
        // codec layout needs PROTOCOL to change with it.
        PayloadRegistrar registrar = event.registrar(PROTOCOL);

        // Server -> client.
        registrar.playToClient(
                registeredPayload(MimicSectionPayload.TYPE, PacketFlow.CLIENTBOUND), MimicSectionPayload.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(OpenPlacerConfig.TYPE, PacketFlow.CLIENTBOUND), OpenPlacerConfig.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(DimensionMimicPalette.TYPE, PacketFlow.CLIENTBOUND), DimensionMimicPalette.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(PlacementWorkUpdate.TYPE, PacketFlow.CLIENTBOUND), PlacementWorkUpdate.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(PlacementProgressUpdate.TYPE, PacketFlow.CLIENTBOUND), PlacementProgressUpdate.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(ClearPreview.TYPE, PacketFlow.CLIENTBOUND), ClearPreview.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(PlacementPreview.TYPE, PacketFlow.CLIENTBOUND), PlacementPreview.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(BlueprintExport.TYPE, PacketFlow.CLIENTBOUND), BlueprintExport.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(BlueprintImportResult.TYPE, PacketFlow.CLIENTBOUND), BlueprintImportResult.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(DimensionList.TYPE, PacketFlow.CLIENTBOUND), DimensionList.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));
        registrar.playToClient(
                registeredPayload(DimensionDeleteConfirm.TYPE, PacketFlow.CLIENTBOUND), DimensionDeleteConfirm.STREAM_CODEC,
                (payload, context) -> JppClientSink.receive(payload));

        // Client -> server.
        registrar.playToServer(
                registeredPayload(UpdatePlacerSettings.TYPE, PacketFlow.SERVERBOUND), UpdatePlacerSettings.STREAM_CODEC, JppServerHandlers::handle);
        // Serverbound types all route to the same JppServerHandlers::handle name; the compiler
        // picks the overload that matches each payload type.
        registrar.playToServer(
                registeredPayload(RemovePlacerBinding.TYPE, PacketFlow.SERVERBOUND), RemovePlacerBinding.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(StopPlacement.TYPE, PacketFlow.SERVERBOUND), StopPlacement.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(RequestPlacementStart.TYPE, PacketFlow.SERVERBOUND), RequestPlacementStart.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(CommitClear.TYPE, PacketFlow.SERVERBOUND), CommitClear.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(RequestBlueprintExport.TYPE, PacketFlow.SERVERBOUND), RequestBlueprintExport.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(ImportBlueprint.TYPE, PacketFlow.SERVERBOUND), ImportBlueprint.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(RequestDimensionList.TYPE, PacketFlow.SERVERBOUND), RequestDimensionList.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(UpdateDimensionSettings.TYPE, PacketFlow.SERVERBOUND), UpdateDimensionSettings.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(CreateDimension.TYPE, PacketFlow.SERVERBOUND), CreateDimension.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(TeleportDimension.TYPE, PacketFlow.SERVERBOUND), TeleportDimension.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(RequestDimensionDelete.TYPE, PacketFlow.SERVERBOUND), RequestDimensionDelete.STREAM_CODEC, JppServerHandlers::handle);
        registrar.playToServer(
                registeredPayload(CommitDimensionDelete.TYPE, PacketFlow.SERVERBOUND), CommitDimensionDelete.STREAM_CODEC, JppServerHandlers::handle);
    }

    /**
     * Encoded bytes of a region payload; this is the size checked by
     * {@link JPPRules#previewTooBig} before the GUI is opened.
     */
    public static int regionPayloadBytes(CompoundTag settings) {
        // Encodes into a throwaway heap buffer and counts its readable bytes. The count covers
        // only the tag, not the BlockPos that OpenPlacerConfig writes ahead of it. The buffer is
        // released after the count is read.
        var probe = io.netty.buffer.Unpooled.buffer();
        STATE_TAG.encode(probe, settings);
        int bytes = probe.readableBytes();
        probe.release();
        return bytes;
    }

    /** The encoded bytes of a placer state's region payload. */
    public static int regionPayloadBytes(PlacerState state, net.minecraft.core.HolderLookup.Provider registries) {
        // Passes true as the last argument, the same as openConfigScreen, so the measured tag
        // matches the one that screen would send.
        CompoundTag tag = new CompoundTag();
        state.encode(tag, registries, true);
        return regionPayloadBytes(tag);
    }

    /**
     * Open the GUI for a placer, unless its region payload is too big; in that case the
     * player is told why and nothing is sent.
     */
    public static boolean openConfigScreen(ServerPlayer player, PlatformPlacerBlockEntity placer) {
        // Builds the tag once and uses it both for the size check and for the payload, so the
        // checked size is exactly the tag that goes on the wire. Returns false, with only a chat
        // message sent, when the tag is too big. Otherwise it sends, in order: the config, then
        // the preview or the refusal, then progress, then work.
        CompoundTag tag = new CompoundTag();
        placer.state().encode(tag, player.registryAccess(), true);
        int bytes = regionPayloadBytes(tag);
        // JPPRules decides the limit; regionPreviewTooBig builds the chat text from the same byte
        // count.
        if (JPPRules.previewTooBig(bytes)) {
            JppChat.tell(player, JPPRules.regionPreviewTooBig(bytes));
            return false;
        }
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new OpenPlacerConfig(placer.getBlockPos(), tag));

        // Send the placement preview as well when there is work to do; otherwise explain why not.
        PlatformPlacerBlockEntity.Measurement target = placer.pasteTarget();
        // job may be null. A preview goes out only for a job with at least one operation. With no
        // job and no refusal, the player gets no preview and no message.
        PlacementJob job = target.job();
        if (job != null && job.totalOps() > 0) {
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                    player, PlacementPreview.of(placer.getBlockPos(), job));
        } else if (target.refusal() != null) {
            JppChat.tell(player, target.refusal());
        }

        // Live state, not zeroes, so the GUI shows a running job at once.
        sendProgress(player, placer.getBlockPos(), placer.progress().done(), placer.progress().total(),
                placer.running() ? placer.progressPhase() : 0);
        // Sent last, after the progress update, so the client already has the screen and the
        // counters before work detail arrives.
        placer.sendWork(player, true);
        return true;
    }

    /** Job progress for a placer. */
    public static void sendProgress(
            ServerPlayer player, net.minecraft.core.BlockPos pos, int done, int total, int phase) {
        // Fields go out as VAR_INT, so small non-negative counts take one or two bytes, while any
        // negative value takes the full five.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new PlacementProgressUpdate(pos, done, total, phase));
    }

    /** The result of a clear measuring pass. */
    public static void sendClearPreview(
            ServerPlayer player, net.minecraft.core.BlockPos pos, PlatformPlacerBlockEntity.Preview preview) {
        // ClearPreview.of packs the preview's three restore and exact booleans into the flags int
        // before sending.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, ClearPreview.of(pos, preview));
    }

    /** Exported blueprint JSON for the client. */
    public static void sendBlueprint(ServerPlayer player, net.minecraft.core.BlockPos pos, String json) {
        // The JSON travels as one STRING_UTF8 field, so it is bounded by that codec's default
        // maximum string length; a longer string fails to encode.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new BlueprintExport(pos, json));
    }

    /** A failed import, with its reason and arguments. */
    public static void sendImportResult(
            ServerPlayer player, net.minecraft.core.BlockPos pos, String why, List<String> args) {
        // failed copies args into a new list. More than 8 arguments would exceed STRING_LIST and
        // fail to encode.
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, BlueprintImportResult.failed(pos, why, args));
    }

    /**
     * Success is encoded as a non-empty name with an empty reason and no arguments, which is what
     * BlueprintImportResult.imported() tests.
     */
    public static void sendImported(ServerPlayer player, net.minecraft.core.BlockPos pos, String name) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new BlueprintImportResult(pos, name, "", List.of()));
    }

    /**
     * Copies the rows into a new list before sending. More than DimensionList.MAX_ROWS (64) rows
     * would fail to encode.
     */
    public static void sendDimensionList(ServerPlayer player, net.minecraft.core.BlockPos pos, java.util.List<DimensionRow> rows) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new DimensionList(pos, new java.util.ArrayList<>(rows)));
    }

    /**
     * The token sent here is what the client must echo back in CommitDimensionDelete for the
     * delete to go ahead.
     */
    public static void sendDimensionDeleteConfirm(
            ServerPlayer player, net.minecraft.core.BlockPos pos, String dimId, long token) {
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new DimensionDeleteConfirm(pos, dimId, token));
    }

    // ---- server -> client ---------------------------------------------------------------

    /** Open the config GUI, carrying the current settings. */
    public record OpenPlacerConfig(BlockPos pos, CompoundTag settings) implements CustomPacketPayload {
        /**
         * The type id is built through JustPlatformPlacer.id and must be unique among the
         * registered ids; the direction map keys on it.
         */
        public static final Type<OpenPlacerConfig> TYPE =
                new Type<>(JustPlatformPlacer.id("open_placer_config"));

        /**
         * Wire order is pos, then the settings tag; decode reads in the same order and passes both
         * to the canonical constructor.
         */
        public static final StreamCodec<ByteBuf, OpenPlacerConfig> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, OpenPlacerConfig::pos,
                        STATE_TAG, OpenPlacerConfig::settings,
                        OpenPlacerConfig::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** The decoded settings. */
        public PlacerState state(net.minecraft.core.HolderLookup.Provider registries) {
            // Decodes on demand with the receiver's registries, so the payload itself only carries
            // raw NBT.
            return PlacerState.decode(settings, registries);
        }
    }

    /** One dimension's Mimic palette. */
    public record DimensionMimicPalette(String dimId, CompoundTag palette) implements CustomPacketPayload {
        public static final Type<DimensionMimicPalette> TYPE =
                new Type<>(JustPlatformPlacer.id("dimension_mimic_palette"));

        /**
         * The dimension id is a plain string ahead of the palette tag, and the palette is decoded
         * under STATE_TAG's size quota.
         */
        public static final StreamCodec<ByteBuf, DimensionMimicPalette> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, DimensionMimicPalette::dimId,
                        STATE_TAG, DimensionMimicPalette::palette,
                        DimensionMimicPalette::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** What the placer is doing and which materials it needs, carried in `detail`. */
    public record PlacementWorkUpdate(BlockPos pos, CompoundTag detail) implements CustomPacketPayload {
        public static final Type<PlacementWorkUpdate> TYPE =
                new Type<>(JustPlatformPlacer.id("placement_work"));

        /**
         * The codec constructs through PlacementWorkUpdate::new, so the row check in the compact
         * constructor also runs on every decoded packet.
         */
        public static final StreamCodec<ByteBuf, PlacementWorkUpdate> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, PlacementWorkUpdate::pos,
                        STATE_TAG, PlacementWorkUpdate::detail,
                        PlacementWorkUpdate::new);

        // At most 64 compound rows under "Needs".
        public PlacementWorkUpdate {
            // A missing or non-list "Needs" entry reads as an empty list and passes. Exactly 64
            // rows is still accepted, and 65 throws, both when building the payload and when
            // decoding it.
            if (detail.getList("Needs", Tag.TAG_COMPOUND).size() > 64) {
                throw new IllegalArgumentException("Too many material rows");
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Job progress. */
    public record PlacementProgressUpdate(BlockPos pos, int done, int total, int phase)
            implements CustomPacketPayload {
        public static final Type<PlacementProgressUpdate> TYPE =
                new Type<>(JustPlatformPlacer.id("placement_progress"));

        /**
         * Wire order is pos, done, total, phase; phase is 0 when the placer is not running, as
         * openConfigScreen sends it.
         */
        public static final StreamCodec<ByteBuf, PlacementProgressUpdate> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, PlacementProgressUpdate::pos,
                        ByteBufCodecs.VAR_INT, PlacementProgressUpdate::done,
                        ByteBufCodecs.VAR_INT, PlacementProgressUpdate::total,
                        ByteBufCodecs.VAR_INT, PlacementProgressUpdate::phase,
                        PlacementProgressUpdate::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Clear measurement result. Bits 0 to 2 of flags hold the floor-bedrock, ceiling-bedrock and
     * exact booleans, and token is the value a later CommitClear must echo.
     */
    public record ClearPreview(
            BlockPos pos, long blocksToClear, int containersToVoid, int flags, long token)
            implements CustomPacketPayload {
        public static final int BIT_FLOOR_BEDROCK = 0;
        public static final int BIT_CEILING_BEDROCK = 1;
        public static final int BIT_EXACT = 2;
        public static final Type<ClearPreview> TYPE =
                new Type<>(JustPlatformPlacer.id("clear_preview"));

        /**
         * blocksToClear and token are longs sent as VAR_LONG; the counts and flags are VAR_INT.
         */
        public static final StreamCodec<ByteBuf, ClearPreview> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, ClearPreview::pos,
                        ByteBufCodecs.VAR_LONG, ClearPreview::blocksToClear,
                        ByteBufCodecs.VAR_INT, ClearPreview::containersToVoid,
                        ByteBufCodecs.VAR_INT, ClearPreview::flags,
                        ByteBufCodecs.VAR_LONG, ClearPreview::token,
                        ClearPreview::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Reads bit 0, the one set from willRestoreFloorBedrock in of.
         */
        public boolean restoreFloor() {
            return flagged(flags, BIT_FLOOR_BEDROCK);
        }

        public boolean restoreCeiling() {
            return flagged(flags, BIT_CEILING_BEDROCK);
        }

        public boolean exact() {
            return flagged(flags, BIT_EXACT);
        }

        /**
         * Starts from 0, so only these three bits can be set. Example: floor true, ceiling false,
         * exact true gives 1 | 4 = 5.
         */
        public static ClearPreview of(BlockPos pos, PlatformPlacerBlockEntity.Preview preview) {
            int flags = bit(0, BIT_FLOOR_BEDROCK, preview.willRestoreFloorBedrock());
            flags = bit(flags, BIT_CEILING_BEDROCK, preview.willRestoreCeilingBedrock());
            flags = bit(flags, BIT_EXACT, preview.exact());
            return new ClearPreview(pos, preview.blocksToClear(), preview.containersToVoid(),
                    flags, preview.token());
        }

    }

    /**
     * Where a placement job will land. It carries the placer position, the job's origin and
     * world-space maximum corner, and the cell count taken from totalOps.
     */
    public record PlacementPreview(
            BlockPos pos, BlockPos origin, BlockPos worldMax, long cellsToPlace)
            implements CustomPacketPayload {
        public static final Type<PlacementPreview> TYPE =
                new Type<>(JustPlatformPlacer.id("placement_preview"));

        public static final StreamCodec<ByteBuf, PlacementPreview> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, PlacementPreview::pos,
                        BlockPos.STREAM_CODEC, PlacementPreview::origin,
                        BlockPos.STREAM_CODEC, PlacementPreview::worldMax,
                        ByteBufCodecs.VAR_LONG, PlacementPreview::cellsToPlace,
                        PlacementPreview::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Copies three values from the job; openConfigScreen calls this only when totalOps is
         * above 0.
         */
        public static PlacementPreview of(BlockPos placerPos, PlacementJob job) {
            return new PlacementPreview(
                    placerPos, job.placementOrigin(), job.worldMax(), job.totalOps());
        }
    }

    /** The server handed back the blueprint JSON. */
    public record BlueprintExport(BlockPos pos, String json) implements CustomPacketPayload {
        public static final Type<BlueprintExport> TYPE =
                new Type<>(JustPlatformPlacer.id("blueprint_export"));

        /**
         * Wire order is pos, then the JSON string.
         */
        public static final StreamCodec<ByteBuf, BlueprintExport> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, BlueprintExport::pos,
                        ByteBufCodecs.STRING_UTF8, BlueprintExport::json,
                        BlueprintExport::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Import report. An empty `reason` means the import succeeded.
     */
    public record BlueprintImportResult(BlockPos pos, String name, String reason, List<String> args)
            implements CustomPacketPayload {
        public static final Type<BlueprintImportResult> TYPE =
                new Type<>(JustPlatformPlacer.id("blueprint_import_result"));

        /**
         * Wire order is pos, name, reason, then the argument list, which is capped at 8 by
         * STRING_LIST.
         */
        public static final StreamCodec<ByteBuf, BlueprintImportResult> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, BlueprintImportResult::pos,
                        ByteBufCodecs.STRING_UTF8, BlueprintImportResult::name,
                        ByteBufCodecs.STRING_UTF8, BlueprintImportResult::reason,
                        STRING_LIST, BlueprintImportResult::args,
                        BlueprintImportResult::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Success is decided by the reason alone, so failed needs a non-empty reason for the
         * client to tell it apart from a success.
         */
        public boolean imported() {
            return reason.isEmpty();
        }

        public static BlueprintImportResult failed(BlockPos pos, String reason, List<String> args) {
            // A failure carries an empty name and a fresh mutable copy of args.
            return new BlueprintImportResult(pos, "", reason, new ArrayList<>(args));
        }
    }

    /**
     * One row of the dimension manager, with the rules packed into one bitmap.
     */
    public record DimensionRow(String id, String owner, int flags, String name) {
        /**
         * The time mode uses two bits (0 and 1), which is why the next flag starts at bit 2. Bits
         * 6 and 7 are per-viewer state that only this row's flags method sets.
         */
        public static final int BIT_TIME = 0;
        public static final int BIT_CLEAR = 2;
        public static final int BIT_MONSTERS = 3;
        public static final int BIT_ANIMALS = 4;
        public static final int BIT_PUBLIC = 5;
        public static final int BIT_OWN = 6;
        public static final int BIT_LOADED = 7;

        // A row whose name is its id.
        public DimensionRow(String id, String owner, int flags) {
            // Uses the id as the display name. An id longer than 48 characters would then exceed
            // the name limit in CODEC.
            this(id, owner, flags, id);
        }

        /**
         * Named CODEC because the row is not a payload of its own; DimensionList embeds it. The
         * name field alone is limited to 48 characters and fails to encode or decode past that,
         * while id and owner use the default limit.
         */
        public static final StreamCodec<ByteBuf, DimensionRow> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, DimensionRow::id,
                        ByteBufCodecs.STRING_UTF8, DimensionRow::owner,
                        ByteBufCodecs.VAR_INT, DimensionRow::flags,
                        // Display name, at most 48 characters.
                        ByteBufCodecs.stringUtf8(48), DimensionRow::name,
                        DimensionRow::new);

        public int timeMode() {
            // Shifts by BIT_TIME and keeps two bits, giving 0 to 3. For example, flags 54 gives 54
            // & 3 = 2.
            return (flags >> BIT_TIME) & 3;
        }

        public boolean alwaysClear() {
            return flagged(flags, BIT_CLEAR);
        }

        public boolean allowMonsters() {
            return flagged(flags, BIT_MONSTERS);
        }

        public boolean allowAnimals() {
            return flagged(flags, BIT_ANIMALS);
        }

        public boolean isPublic() {
            return flagged(flags, BIT_PUBLIC);
        }

        /** The caller owns this dimension. */
        public boolean own() {
            // Bit 6, set per caller when the row is built, so the same dimension can carry
            // different rows for different players.
            return flagged(flags, BIT_OWN);
        }

        public boolean loaded() {
            return flagged(flags, BIT_LOADED);
        }

        /**
         * Same layout as createFlags plus bits 6 and 7. Example: flags(1, false, true, false,
         * true, true, false) gives 1 | 8 | 32 | 64 = 105.
         */
        public static int flags(int timeMode, boolean alwaysClear, boolean monsters,
                boolean animals, boolean isPublic, boolean own, boolean loaded) {
            int flags = timeMode << BIT_TIME;
            flags = bit(flags, BIT_CLEAR, alwaysClear);
            flags = bit(flags, BIT_MONSTERS, monsters);
            flags = bit(flags, BIT_ANIMALS, animals);
            flags = bit(flags, BIT_PUBLIC, isPublic);
            flags = bit(flags, BIT_OWN, own);
            return bit(flags, BIT_LOADED, loaded);
        }
    }

    /** The dimension rows for the manager. Bounded. */
    public record DimensionList(BlockPos pos, java.util.List<DimensionRow> rows)
            implements CustomPacketPayload {
        // Bounds the row count before a single row is decoded.
        public static final int MAX_ROWS = 64;
        public static final Type<DimensionList> TYPE =
                new Type<>(JustPlatformPlacer.id("dimension_list"));

        /**
         * Each row is decoded with DimensionRow.CODEC, so every name in the list also carries the
         * 48-character cap.
         */
        public static final StreamCodec<ByteBuf, DimensionList> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, DimensionList::pos,
                        DimensionRow.CODEC.apply(ByteBufCodecs.list(MAX_ROWS)), DimensionList::rows,
                        DimensionList::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Token the client must echo to confirm a dimension delete. */
    public record DimensionDeleteConfirm(BlockPos pos, String dimId, long token)
            implements CustomPacketPayload {
        public static final Type<DimensionDeleteConfirm> TYPE =
                new Type<>(JustPlatformPlacer.id("dimension_delete_confirm"));

        /**
         * The token travels as VAR_LONG, matching CommitDimensionDelete, so the echoed value
         * round-trips bit for bit.
         */
        public static final StreamCodec<ByteBuf, DimensionDeleteConfirm> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, DimensionDeleteConfirm::pos,
                        ByteBufCodecs.STRING_UTF8, DimensionDeleteConfirm::dimId,
                        ByteBufCodecs.VAR_LONG, DimensionDeleteConfirm::token,
                        DimensionDeleteConfirm::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---- client -> server ---------------------------------------------------------------

    /**
     * The GUI's placer settings in one packet.
     */
    public record UpdatePlacerSettings(BlockPos pos, int planter, int materialize, int repeatX,
            int repeatZ, BlockPos offset, int facing)
            implements CustomPacketPayload {
        /** Everything but `facing`, which defaults to 0. */
        public UpdatePlacerSettings(BlockPos pos, int planter, int materialize, int repeatX,
                int repeatZ, BlockPos offset) {
            // Fills facing with 0 so callers without a facing still produce all seven fields on
            // the wire.
            this(pos, planter, materialize, repeatX, repeatZ, offset, 0);
        }

        public static final Type<UpdatePlacerSettings> TYPE =
                new Type<>(JustPlatformPlacer.id("update_placer_settings"));

        // Hand-written codec for the seven fields, in declaration order.
        public static final StreamCodec<ByteBuf, UpdatePlacerSettings> STREAM_CODEC =
                new StreamCodec<>() {
                    @Override
                    public UpdatePlacerSettings decode(ByteBuf buffer) {
                        // Java evaluates constructor arguments left to right, so the reads happen
                        // in field order. This list must mirror encode exactly; swapping two
                        // VAR_INT reads would silently swap their values rather than fail.
                        return new UpdatePlacerSettings(
                                BlockPos.STREAM_CODEC.decode(buffer),
                                ByteBufCodecs.VAR_INT.decode(buffer),
                                ByteBufCodecs.VAR_INT.decode(buffer),
                                ByteBufCodecs.VAR_INT.decode(buffer),
                                ByteBufCodecs.VAR_INT.decode(buffer),
                                BlockPos.STREAM_CODEC.decode(buffer),
                                ByteBufCodecs.VAR_INT.decode(buffer));
                    }

                    @Override
                    public void encode(ByteBuf buffer, UpdatePlacerSettings value) {
                        // Write order must stay identical to the read order in decode: pos, four
                        // ints, offset, facing.
                        BlockPos.STREAM_CODEC.encode(buffer, value.pos());
                        ByteBufCodecs.VAR_INT.encode(buffer, value.planter());
                        ByteBufCodecs.VAR_INT.encode(buffer, value.materialize());
                        ByteBufCodecs.VAR_INT.encode(buffer, value.repeatX());
                        ByteBufCodecs.VAR_INT.encode(buffer, value.repeatZ());
                        BlockPos.STREAM_CODEC.encode(buffer, value.offset());
                        ByteBufCodecs.VAR_INT.encode(buffer, value.facing());
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Unlink a placer from one dimension; carries both the target placer and the dimension id.
     */
    public record RemovePlacerBinding(BlockPos pos, BlockPos target, String dimension)
            implements CustomPacketPayload {
        public static final Type<RemovePlacerBinding> TYPE =
                new Type<>(JustPlatformPlacer.id("remove_placer_binding"));

        /**
         * Wire order is the sending placer's pos, the target placer's position, then the dimension
         * id string.
         */
        public static final StreamCodec<ByteBuf, RemovePlacerBinding> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, RemovePlacerBinding::pos,
                        BlockPos.STREAM_CODEC, RemovePlacerBinding::target,
                        ByteBufCodecs.STRING_UTF8, RemovePlacerBinding::dimension,
                        RemovePlacerBinding::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Ask the server to start placement. */
    public record RequestPlacementStart(BlockPos pos) implements CustomPacketPayload {
        public static final Type<RequestPlacementStart> TYPE =
                new Type<>(JustPlatformPlacer.id("start_placement"));

        /**
         * The payload is just one BlockPos, so map wraps and unwraps it with no extra bytes.
         */
        public static final StreamCodec<ByteBuf, RequestPlacementStart> STREAM_CODEC =
                BlockPos.STREAM_CODEC.map(RequestPlacementStart::new, RequestPlacementStart::pos);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Stop the placer's running work. */
    public record StopPlacement(BlockPos pos) implements CustomPacketPayload {
        public static final Type<StopPlacement> TYPE =
                new Type<>(JustPlatformPlacer.id("stop_placement"));

        /**
         * Same single-BlockPos layout as RequestPlacementStart; the distinct TYPE is what tells
         * the two apart.
         */
        public static final StreamCodec<ByteBuf, StopPlacement> STREAM_CODEC =
                BlockPos.STREAM_CODEC.map(StopPlacement::new, StopPlacement::pos);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Commit a clear. `token` echoes the one from the matching {@link ClearPreview}.
     */
    public record CommitClear(BlockPos pos, long token) implements CustomPacketPayload {
        public static final Type<CommitClear> TYPE =
                new Type<>(JustPlatformPlacer.id("commit_clear"));

        /**
         * The token is a VAR_LONG, the same encoding ClearPreview uses, so the echoed value
         * arrives unchanged.
         */
        public static final StreamCodec<ByteBuf, CommitClear> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, CommitClear::pos,
                        ByteBufCodecs.VAR_LONG, CommitClear::token,
                        CommitClear::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Ask for a blueprint's JSON. */
    public record RequestBlueprintExport(BlockPos pos, String name) implements CustomPacketPayload {
        public static final Type<RequestBlueprintExport> TYPE =
                new Type<>(JustPlatformPlacer.id("export_blueprint"));

        /**
         * The blueprint name is a default-limit UTF-8 string after the placer position.
         */
        public static final StreamCodec<ByteBuf, RequestBlueprintExport> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, RequestBlueprintExport::pos,
                        ByteBufCodecs.STRING_UTF8, RequestBlueprintExport::name,
                        RequestBlueprintExport::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Import a blueprint sent by the client as JSON.
     */
    public record ImportBlueprint(BlockPos pos, String json) implements CustomPacketPayload {
        public static final Type<ImportBlueprint> TYPE =
                new Type<>(JustPlatformPlacer.id("import_blueprint"));

        /**
         * Client-sent JSON is limited only by the default STRING_UTF8 maximum at decode; what is
         * inside is left to the server handler.
         */
        public static final StreamCodec<ByteBuf, ImportBlueprint> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, ImportBlueprint::pos,
                        ByteBufCodecs.STRING_UTF8, ImportBlueprint::json,
                        ImportBlueprint::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // ---- dimension manager --------------------------------------------------------------

    /** Ask for the dimension list. */
    public record RequestDimensionList(BlockPos pos) implements CustomPacketPayload {
        public static final Type<RequestDimensionList> TYPE =
                new Type<>(JustPlatformPlacer.id("list_dimensions"));

        /**
         * Only the placer position is sent; the reply is a DimensionList for that same position.
         */
        public static final StreamCodec<ByteBuf, RequestDimensionList> STREAM_CODEC =
                BlockPos.STREAM_CODEC.map(RequestDimensionList::new, RequestDimensionList::pos);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Edit one dimension. `flags` is the same bitmap as [DimensionRow.flags].
     */
    public record UpdateDimensionSettings(BlockPos pos, String dimension, int flags, String name)
            implements CustomPacketPayload {
        public static final Type<UpdateDimensionSettings> TYPE =
                new Type<>(JustPlatformPlacer.id("update_dimension_settings"));

        /**
         * The name uses the same 48-character cap as DimensionRow.CODEC, so a name read from a row
         * always fits when sent back.
         */
        public static final StreamCodec<ByteBuf, UpdateDimensionSettings> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, UpdateDimensionSettings::pos,
                        ByteBufCodecs.STRING_UTF8, UpdateDimensionSettings::dimension,
                        ByteBufCodecs.VAR_INT, UpdateDimensionSettings::flags,
                        ByteBufCodecs.stringUtf8(48), UpdateDimensionSettings::name,
                        UpdateDimensionSettings::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Create a new dimension with the given rules, band height and display name.
     *
     * @param name The display name, at most 48 characters; empty means unnamed.
     */
    public record CreateDimension(BlockPos pos, int flags, int bandY, String name)
            implements CustomPacketPayload {
        /** Unnamed. */
        public CreateDimension(BlockPos pos, int flags, int bandY) {
            this(pos, flags, bandY, "");
        }

        public static final Type<CreateDimension> TYPE =
                new Type<>(JustPlatformPlacer.id("create_dimension"));

        /**
         * Wire order is pos, flags, bandY, name; bandY is a VAR_INT, so it may be negative.
         */
        public static final StreamCodec<ByteBuf, CreateDimension> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, CreateDimension::pos,
                        ByteBufCodecs.VAR_INT, CreateDimension::flags,
                        ByteBufCodecs.VAR_INT, CreateDimension::bandY,
                        ByteBufCodecs.stringUtf8(48), CreateDimension::name,
                        CreateDimension::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Reads the same bit layout as DimensionRow. Bits 6 and 7 are not exposed here, since
         * createFlags never sets them.
         */
        public int timeMode() {
            return (flags >> DimensionRow.BIT_TIME) & 3;
        }

        public boolean alwaysClear() {
            return flagged(flags, DimensionRow.BIT_CLEAR);
        }

        public boolean allowMonsters() {
            return flagged(flags, DimensionRow.BIT_MONSTERS);
        }

        public boolean allowAnimals() {
            return flagged(flags, DimensionRow.BIT_ANIMALS);
        }

        public boolean isPublic() {
            return flagged(flags, DimensionRow.BIT_PUBLIC);
        }
    }

    /**
     * Travel into the dimension with row id `dimId`.
     */
    public record TeleportDimension(BlockPos pos, String dimId) implements CustomPacketPayload {
        /** Special id for the return target. */
        public static final String RETURN_HERE = "justplatformplacer:return";

        /** Special id for a row that is no longer there. */
        public static final String NO_ROW = "justplatformplacer:no-row";

        public static final Type<TeleportDimension> TYPE =
                new Type<>(JustPlatformPlacer.id("teleport_dimension"));

        /**
         * The special ids and real row ids share this one string field; nothing in the codec
         * distinguishes them.
         */
        public static final StreamCodec<ByteBuf, TeleportDimension> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, TeleportDimension::pos,
                        ByteBufCodecs.STRING_UTF8, TeleportDimension::dimId,
                        TeleportDimension::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The delete button. The server answers with a {@link DimensionDeleteConfirm} token, and
     * only a {@link CommitDimensionDelete} carrying it does the work.
     */
    public record RequestDimensionDelete(BlockPos pos, String dimId) implements CustomPacketPayload {
        /** Special id for a row that is no longer there. */
        public static final String NO_ROW = "justplatformplacer:no-row";

        public static final Type<RequestDimensionDelete> TYPE =
                new Type<>(JustPlatformPlacer.id("request_dimension_delete"));

        /**
         * As in TeleportDimension, NO_ROW travels in the same string field as a real dimension id.
         */
        public static final StreamCodec<ByteBuf, RequestDimensionDelete> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, RequestDimensionDelete::pos,
                        ByteBufCodecs.STRING_UTF8, RequestDimensionDelete::dimId,
                        RequestDimensionDelete::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Confirms a dimension delete by echoing the dimension id and token. */
    public record CommitDimensionDelete(BlockPos pos, String dimId, long token)
            implements CustomPacketPayload {
        public static final Type<CommitDimensionDelete> TYPE =
                new Type<>(JustPlatformPlacer.id("commit_dimension_delete"));

        /**
         * Both the dimension id and the token are echoed, so the server can compare the pair with
         * what it sent in DimensionDeleteConfirm.
         */
        public static final StreamCodec<ByteBuf, CommitDimensionDelete> STREAM_CODEC =
                StreamCodec.composite(
                        BlockPos.STREAM_CODEC, CommitDimensionDelete::pos,
                        ByteBufCodecs.STRING_UTF8, CommitDimensionDelete::dimId,
                        ByteBufCodecs.VAR_LONG, CommitDimensionDelete::token,
                        CommitDimensionDelete::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
