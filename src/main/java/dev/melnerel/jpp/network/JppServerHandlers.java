/*
 * Serves the placer's client packets on the server: each incoming payload is routed to one
 * handler, and most handlers first re-check that the sender can reach and use a platform placer
 * block at the position the packet names. Handlers read the block entity's state, build a changed
 * copy with its with... methods and store it through replaceState, then answer with a JppPayloads
 * reply (reopened config screen, clear preview, blueprint, dimension list) or a chat message.
 * Clearing and dimension deletion each take two packets: a request that yields a preview or a
 * confirmation token, then a commit that the block entity checks against it. Dimension handlers
 * use JppSavedData records and the visible rows list to decide what a player may see, edit, enter
 * or delete.
 */
package dev.melnerel.jpp.network;

import com.mojang.authlib.GameProfile;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.blockentity.PlacerState;
import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;
import dev.melnerel.jpp.blueprint.BlueprintException;
import dev.melnerel.jpp.blueprint.BlueprintIo;
import dev.melnerel.jpp.blueprint.BlueprintLimits;
import dev.melnerel.jpp.blueprint.BlueprintReason;
import dev.melnerel.jpp.dimension.DimensionConfig;
import dev.melnerel.jpp.dimension.DimensionNames;
import dev.melnerel.jpp.dimension.JppDimensions;
import dev.melnerel.jpp.dimension.JppSavedData;
import dev.melnerel.jpp.placement.Materialize;
import dev.melnerel.jpp.placement.PasteFacing;
import dev.melnerel.jpp.placement.Planter;
import dev.melnerel.jpp.region.BlockEntityRule;
import dev.melnerel.jpp.region.MimicCopyRule;
import dev.melnerel.jpp.region.RegionSnapshot;
import dev.melnerel.jpp.registry.JPPBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds only static handlers, and the private constructor keeps it from being instantiated.
 */
public final class JppServerHandlers {

    private JppServerHandlers() {}

    /** Server-side entry point. Dispatches on the concrete payload. */
    public static void handle(CustomPacketPayload payload, IPayloadContext ctx) {
        // Payloads that arrive without a server player are dropped without a reply, so every
        // handler below can rely on a ServerPlayer.
        if (!(ctx.player() instanceof ServerPlayer player)) return;

        // Pattern switch over the concrete payload record; each case unpacks only the fields its
        // handler needs.
        switch (payload) {
            case JppPayloads.UpdatePlacerSettings      p -> updateSettings(player, p);
            case JppPayloads.RemovePlacerBinding       p -> removeBinding(player, p);
            case JppPayloads.StopPlacement             p -> stop(player, p.pos());
            case JppPayloads.RequestPlacementStart     p -> start(player, p.pos());
            case JppPayloads.CommitClear               p -> commitClear(player, p.pos(), p.token());
            case JppPayloads.RequestBlueprintExport    p -> exportBlueprint(player, p.pos(), p.name());
            case JppPayloads.ImportBlueprint           p -> importBlueprint(player, p.pos(), p.json());
            case JppPayloads.RequestDimensionList      p -> sendDimensions(player, p.pos());
            case JppPayloads.UpdateDimensionSettings   p -> updateDimension(player, p);
            case JppPayloads.CreateDimension           p -> createDimension(player, p.pos(), p);
            case JppPayloads.TeleportDimension         p -> teleport(player, p.pos(), p.dimId());
            case JppPayloads.RequestDimensionDelete    p -> requestDelete(player, p.pos(), p.dimId());
            case JppPayloads.CommitDimensionDelete     p -> commitDelete(player, p.pos(), p.dimId(), p.token());
            // An unknown payload type is logged with its id and the sender's name instead of
            // throwing, so the connection carries on.
            default -> JustPlatformPlacer.LOGGER.warn("Unhandled server payload {} from {}",
                    payload.type().id(), player.getGameProfile().getName());
        }
    }

    // ---------------------------------------------------------------------
    // Authorisation

    /**
     * The reach, permission and block check every packet runs before doing anything.
     *
     * Null = refused.
     */
    @Nullable
    private static PlatformPlacerBlockEntity placer(ServerPlayer player, BlockPos pos) {
        // Runs its checks in a fixed order: spectator mode, reach with a one-block margin and the
        // level's own interaction permission come first, then the block type, then the block
        // entity type. The first two failures send their own chat message. A block entity of
        // another type returns null silently, and callers that add a placer_gone message send it
        // after any message sent here.
        ServerLevel level = player.serverLevel();
        if (player.isSpectator() || !player.canInteractWithBlock(pos, 1.0D) || !level.mayInteract(player, pos)) {
            tell(player, "justplatformplacer.chat.interaction.unreachable");
            return null;
        }
        if (!JPPBlocks.isPlatformPlacer(level.getBlockState(pos))) {
            tell(player, "justplatformplacer.chat.interaction.notplacer");
            return null;
        }
        return level.getBlockEntity(pos) instanceof PlatformPlacerBlockEntity be ? be : null;
    }

    private static void tell(ServerPlayer player, String key, Object... args) {
        tell(player, Component.translatable(key, args));
    }

    private static void tell(ServerPlayer player, Component message) {
        JppChat.tell(player, message);
    }

    @Nullable
    private static <E extends Enum<E>> E ordinal(E[] values, int ordinal) {
        // Turns a client-sent ordinal into an enum constant, mapping anything out of range to null
        // rather than letting the array access throw; with three constants, ordinals 0 to 2
        // resolve and -1 or 3 give null.
        return ordinal < 0 || ordinal >= values.length ? null : values[ordinal];
    }

    // ---------------------------------------------------------------------
    // Settings, bindings, placement

    private static void updateSettings(ServerPlayer player, JppPayloads.UpdatePlacerSettings p) {
        PlatformPlacerBlockEntity be = placer(player, p.pos());
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", p.pos().toShortString());
            return;
        }

        // All three ordinals are decoded before any of them is checked, so a single badvalue
        // message covers any combination of bad values.
        Planter planter = ordinal(Planter.values(), p.planter());
        Materialize mat = ordinal(Materialize.values(), p.materialize());
        PasteFacing facing = ordinal(PasteFacing.values(), p.facing());
        if (planter == null || mat == null || facing == null) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        BlockPos off = p.offset();
        // The DIMENSION planter is accepted only with a materialize mode whose isMimic() is true;
        // this check runs before the state changes, so a refused packet leaves the placer
        // untouched.
        if (planter == Planter.DIMENSION && !mat.isMimic()) {
            tell(player, "justplatformplacer.chat.placement.dimension_needs_mimic");
            return;
        }
        // Chains the with... calls from the current state, so fields this packet does not carry,
        // such as bindings and region, carry over; the offset arrives as a BlockPos and is copied
        // into a Vec3i.
        PlacerState next = be.state()
                .withPlanter(planter)
                .withFacing(facing)
                .withMaterialize(mat)
                .withRepeat(p.repeatX(), p.repeatZ())
                .withOffset(new Vec3i(off.getX(), off.getY(), off.getZ()));
        // The state is stored before the screen reopens, so the reopened screen shows the new
        // values.
        be.replaceState(next);

        // Re-open with the updated state.
        JppPayloads.openConfigScreen(player, be);
    }

    private static void removeBinding(ServerPlayer player, JppPayloads.RemovePlacerBinding p) {
        PlatformPlacerBlockEntity be = placer(player, p.pos());
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", p.pos().toShortString());
            return;
        }

        // Keeps the pre-change state so the removed binding can be found and reported after
        // replaceState.
        PlacerState before = be.state();
        // The dimension string must parse as a resource location; otherwise nothing changes and
        // badvalue is sent.
        ResourceKey<net.minecraft.world.level.Level> dim = parseLevelKey(p.dimension());
        if (dim == null) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        be.replaceState(before.withoutBinding(p.target(), dim));

        // Searches the old binding list for the exact pos and dimension pair and reports it; a
        // target that matched nothing sends no unbound message.
        before.bindings().stream()
                .filter(b -> b.pos().equals(p.target()) && b.dimension().equals(dim))
                .findFirst()
                .ifPresent(b -> tell(player, "justplatformplacer.chat.binding.unbound",
                        b.pos().toShortString() + " " + b.dimension().location()));
        // True only when the placer had no bindings at all, since the sizes can only match with an
        // empty old list if nothing was removed; a non-empty list with no match gets no message.
        if (before.bindings().size() == be.state().bindings().size()
                && before.bindings().isEmpty()) {
            tell(player, "justplatformplacer.chat.binding.none");
        }

        JppPayloads.openConfigScreen(player, be);
    }

    private static void stop(ServerPlayer player, BlockPos pos) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        // Returns without a placer_gone message, so the player sees only what placer() itself
        // sent.
        if (be == null) return;
        be.stopPlacement();
        JppPayloads.openConfigScreen(player, be);
    }

    // ---------------------------------------------------------------------
    // Clear flow

    private static void start(ServerPlayer player, BlockPos pos) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        // A refusal takes priority over a preview; when the result has neither, no reply is sent.
        PlatformPlacerBlockEntity.StartResult result = be.start(player);
        if (result.refusal() != null) {
            tell(player, result.refusal());
        } else if (result.preview() != null) {
            JppPayloads.sendClearPreview(player, pos, result.preview());
        }
    }

    private static void commitClear(ServerPlayer player, BlockPos pos, long token) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        // Token checking is left to the block entity; a null result means the clear went ahead and
        // nothing is said here.
        Component refusal = be.commitClear(player, token);
        if (refusal != null) tell(player, refusal);
    }

    // ---------------------------------------------------------------------
    // Blueprints

    private static void exportBlueprint(ServerPlayer player, BlockPos pos, String rawName) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }

        // A blank or whitespace-only name falls back to the position, for example a placer at 10,
        // 64, -3 exports as jpp_10_64_-3.
        String name = rawName.isBlank() ? defaultName(pos) : rawName;
        try {
            // Exports only the stored region of the current state, under the chosen name.
            String json = BlueprintIo.export(be.state().region(), name);

            // The JSON is measured against the wire limit before sending, and a refusal tells the
            // player both its size and the limit.
            if (!BlueprintLimits.fitsWire(json)) {
                tell(player, "justplatformplacer.chat.blueprint.too_big_for_wire",
                        BlueprintLimits.wireBytes(json), BlueprintLimits.WIRE_MAX_BYTES);
                return;
            }
            JppPayloads.sendBlueprint(player, pos, json);
        } catch (BlueprintException e) {
            // A BlueprintException's own language key and arguments are nested inside the generic
            // export failure message.
            tell(player, Component.translatable("justplatformplacer.chat.blueprint.export.failure",
                    Component.translatable(e.langKey(), e.args())));
        } catch (RuntimeException e) {
            // Any other runtime failure is logged with its stack trace, and only the exception's
            // simple class name reaches the player.
            JustPlatformPlacer.LOGGER.warn("Blueprint export failed at {}", pos, e);
            tell(player, "justplatformplacer.chat.blueprint.export.failure", e.getClass().getSimpleName());
        }
    }

    /** Default name for an exported blueprint: {@code jpp_<x>_<y>_<z>}. */
    private static String defaultName(BlockPos pos) {
        return "jpp_" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ();
    }

    private static void importBlueprint(ServerPlayer player, BlockPos pos, String json) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }

        try {
            // Parses against the player's registry access, so block ids are resolved with that
            // access; a parse failure throws before replaceState and leaves the state as it was.
            BlueprintIo.Imported imported = BlueprintIo.importDetails(json, player.registryAccess());
            // Replaces only the region; planter, facing, bindings and other fields stay as they
            // were.
            be.replaceState(be.state().withRegion(imported.snapshot()));

            JppPayloads.sendImported(player, pos, imported.name());

            tell(player, "justplatformplacer.chat.blueprint.import.success", imported.name());

            JppPayloads.openConfigScreen(player, be);
        } catch (BlueprintException e) {
            // On a blueprint error the reply is a structured import result (reason enum name plus
            // text args) rather than a chat line, and no chat message is sent.
            JppPayloads.sendImportResult(player, pos, e.reason().name(), argsAsText(e));
        } catch (RuntimeException e) {
            // Never let a malformed blueprint crash the handler.
            JustPlatformPlacer.LOGGER.warn("Blueprint import failed at {}", pos, e);
            // Every unexpected runtime failure is reported to the client as INVALID_JSON, with the
            // exception's class name as its only argument.
            JppPayloads.sendImportResult(player, pos, BlueprintReason.INVALID_JSON.name(),
                    List.of(e.getClass().getSimpleName()));
        }
    }

    /** Flatten exception args to text - the wire carries strings, not Objects. */
    private static List<String> argsAsText(BlueprintException e) {
        List<String> out = new ArrayList<>();
        // String.valueOf turns a null argument into the text null instead of failing.
        for (Object arg : e.args()) out.add(String.valueOf(arg));
        return out;
    }

    // ---------------------------------------------------------------------
    // Dimensions

    private static void sendDimensions(ServerPlayer player, BlockPos pos) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            // Even when refused, an empty list is sent, so the client's dimension screen still
            // gets a reply.
            JppPayloads.sendDimensionList(player, pos, List.of());
            return;
        }
        JppPayloads.sendDimensionList(player, pos, rows(player));
    }

    /** The dimension rows this player may see. */
    private static List<JppPayloads.DimensionRow> rows(ServerPlayer player) {
        MinecraftServer server = player.server;
        List<JppPayloads.DimensionRow> out = new ArrayList<>();
        // Only the views JppDimensions.list returns for this player become rows; the config is
        // rebuilt from each view's config key, public flag and creator.
        for (JppDimensions.DimensionView view : JppDimensions.list(server, player)) {
            DimensionConfig cfg = DimensionConfig.fromConfigKey(
                    view.configKey(), view.isPublic(), view.creator());
            // Each row packs the time-mode ordinal and six booleans into one flags value. The
            // display name comes from the saved record, and orElseThrow means a listed dimension
            // with no saved record throws NoSuchElementException out of every caller.
            out.add(new JppPayloads.DimensionRow(
                    view.key().location().toString(),
                    ownerName(server, view.creator()),
                    JppPayloads.DimensionRow.flags(
                            cfg.timeMode().ordinal(),
                            cfg.alwaysClear(),
                            cfg.allowMonsters(),
                            cfg.allowAnimals(),
                            cfg.isPublic(),
                            view.own(),
                            view.loaded()),
                    JppSavedData.of(server).find(view.key().location()).orElseThrow().name()));
        }
        // Cap the list at 64 rows and tell the player what was left out.
        if (out.size() > JppPayloads.DimensionList.MAX_ROWS) {
            // Because of this message, every handler that calls rows may also send this notice,
            // and a dimension past the cap is missing from the rows used by teleport and
            // requestDelete.
            tell(player, "justplatformplacer.chat.dimension.truncated",
                    out.size(), JppPayloads.DimensionList.MAX_ROWS);
            // Returns an unmodifiable copy of the first MAX_ROWS rows; the untruncated path
            // returns the mutable list itself.
            return List.copyOf(out.subList(0, JppPayloads.DimensionList.MAX_ROWS));
        }
        return out;
    }

    private static String ownerName(MinecraftServer server, java.util.UUID creator) {
        // Prefers the live name of an online player, then the profile cache, and finally the raw
        // UUID string if the cache is absent or has no entry.
        Player online = server.getPlayerList().getPlayer(creator);
        if (online != null) return online.getGameProfile().getName();
        if (server.getProfileCache() == null) return creator.toString();
        return server.getProfileCache().get(creator)
                .map(GameProfile::getName)
                .orElseGet(() -> creator.toString());
    }

    private static void updateDimension(ServerPlayer player, JppPayloads.UpdateDimensionSettings p) {
        // Requires a reachable placer at the position even though the block entity is not used
        // afterwards.
        if (placer(player, p.pos()) == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", p.pos().toShortString());
            return;
        }
        // An unparsable id gives a null record, which falls into the denied branch below, the same
        // as an unknown dimension.
        ResourceLocation id = ResourceLocation.tryParse(p.dimension());
        JppSavedData.DimensionRecord record = id == null ? null
                : JppSavedData.of(player.server).find(id).orElse(null);
        // The flags bits are laid out as follows: bits 0 and 1 hold the time mode, and bits 2 to 5
        // hold alwaysClear, allowMonsters, allowAnimals and isPublic. For example, 0b100101 means
        // time mode 1, alwaysClear on and public.
        int timeMode = p.flags() & 0b11;
        // Only the creator may edit.
        if (record == null || !record.creator().equals(player.getUUID())) {
            tell(player, "justplatformplacer.chat.dimension.denied");
            return;
        }
        // Rejects a time-mode value past the enum's end and any set bit above bit 5.
        if (timeMode >= DimensionConfig.TimeMode.values().length || (p.flags() & ~0b111111) != 0) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        try {
            // DimensionNames.require throws IllegalArgumentException for a name it rejects, which
            // is caught below as invalid_name.
            String name = DimensionNames.require(p.name());
            // mimicBlocks and creator are copied from the saved record, so this packet can change
            // neither.
            DimensionConfig cfg = new DimensionConfig(
                    DimensionConfig.TimeMode.values()[timeMode],
                    (p.flags() & 0b000100) != 0,
                    (p.flags() & 0b001000) != 0,
                    (p.flags() & 0b010000) != 0,
                    (p.flags() & 0b100000) != 0,
                    record.mimicBlocks(),
                    record.creator());
            // The list is resent only after a successful update, so the client shows the saved
            // values.
            JppDimensions.update(player.server, record.withSettings(cfg, name));
            tell(player, "justplatformplacer.chat.dimension.updated", name);
            JppPayloads.sendDimensionList(player, p.pos(), rows(player));
        } catch (IllegalArgumentException invalid) {
            tell(player, "justplatformplacer.chat.dimension.invalid_name");
        } catch (JppDimensions.DimensionException failure) {
            tell(player, failure.component());
        }
    }

    private static void createDimension(ServerPlayer player, BlockPos pos,
                                        JppPayloads.CreateDimension p) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        // Of the payload's values, only the time mode is range-checked here; the booleans and
        // bandY go to JppDimensions.create unchanged.
        DimensionConfig.TimeMode timeMode = ordinal(DimensionConfig.TimeMode.values(), p.timeMode());
        if (timeMode == null) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        // A blank name is allowed; anything else must be a valid name.
        if (!p.name().isBlank()) {
            try {
                // Used only to validate here; the name is applied after creation, once the record
                // exists.
                DimensionNames.require(p.name());
            } catch (IllegalArgumentException invalid) {
                tell(player, "justplatformplacer.chat.dimension.invalid_name");
                return;
            }
        }

        // The region in the placer's current facing.
        RegionSnapshot region = be.state().region().rotated(be.state().facing().quarterTurns());

        // A region with no blocks is refused before the more costly palette scans.
        if (region.blockCount() <= 0) {
            tell(player, "justplatformplacer.chat.region.empty");
            return;
        }

        // Regions containing mimic blocks cannot seed a dimension.
        if (MimicCopyRule.containsMimic(region.palette())) {
            tell(player, MimicCopyRule.savedRegionRefusal());
            return;
        }

        // The first palette state that carries a block entity is named in the refusal; any such
        // state blocks creation.
        java.util.Optional<net.minecraft.world.level.block.state.BlockState> carried =
                BlockEntityRule.firstInPalette(region.palette());
        if (carried.isPresent()) {
            tell(player, BlockEntityRule.savedRegionRefusal(carried.get()));
            return;
        }

        // The sixth argument is always true here; it fills the slot that updateDimension fills
        // from record.mimicBlocks().
        DimensionConfig cfg = new DimensionConfig(
                timeMode, p.alwaysClear(), p.allowMonsters(), p.allowAnimals(),
                p.isPublic(), true, player.getUUID());
        try {
            // Creation gets the rotated region, the config, the requested band height, and the
            // player's current level, position and placer position.
            ResourceKey<net.minecraft.world.level.Level> key = JppDimensions.create(
                    player.server, region, cfg, p.bandY(),
                    player.serverLevel(), player.position(), pos);
            if (!p.name().isBlank()) {
                // The record only exists after creation, so the name is applied afterwards.
                JppSavedData.DimensionRecord fresh = JppSavedData.of(player.server)
                        .find(key.location()).orElseThrow();
                // Re-adds the fresh record with the same config and the validated name; without
                // this step a named dimension would keep whatever name create assigned.
                JppSavedData.of(player.server).add(fresh.withSettings(cfg, DimensionNames.require(p.name())));
            }
            // Write the saved data out now rather than waiting for the next save.
            player.server.overworld().getDataStorage().save();
            // Reports the new dimension's resource id, then sends the refreshed list so the new
            // row appears.
            tell(player, "justplatformplacer.chat.dimension.created", key.location().toString());
            JppPayloads.sendDimensionList(player, pos, rows(player));
        } catch (JppDimensions.DimensionException e) {
            tell(player, e.component());
        }
    }

    private static void teleport(ServerPlayer player, BlockPos pos, String dimId) {
        // This sentinel id stands for no selected row on the client and is answered before any
        // other check.
        if ("justplatformplacer:no-row".equals(dimId)) {
            tell(player, "justplatformplacer.chat.dimension.no_row");
            return;
        }
        // Present only when the player is standing in a dimension that has a saved record, which
        // drives both the placer check and the return path.
        Optional<JppSavedData.DimensionRecord> here = record(player.server, player.level().dimension());
        // The return sentinel means go to the origin dimension recorded for the dimension the
        // player is in now.
        boolean homeward = "justplatformplacer:return".equals(dimId);
        // Inside a mod dimension the placer is not required.
        if (here.isEmpty() && placer(player, pos) == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        String dim;
        if (homeward) {
            if (here.isEmpty()) {
                tell(player, "justplatformplacer.chat.dimension.origin_unknown");
                return;
            }
            // The target becomes the saved origin dimension's id, which is then checked below like
            // any other id.
            dim = here.orElseThrow().originDimension().location().toString();
        } else {
            dim = dimId;
        }
        // Parsing only builds a key and does not check that such a level exists;
        // JppDimensions.teleport handles that case.
        ResourceKey<net.minecraft.world.level.Level> level = parseLevelKey(dim);
        if (level == null) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        // Matches against the player's visible and possibly truncated rows, by exact id string.
        boolean listed = rows(player).stream().anyMatch(row -> row.id().equals(dim));
        // Going back to the origin is allowed when the origin is not itself a mod dimension.
        boolean goingHome = here.map(r -> r.originDimension().equals(level)
                && record(player.server, level).isEmpty()).orElse(false);
        // Either condition is enough. For example, a player in a recorded dimension whose origin
        // is an unrecorded level may go to that origin even though it is not a listed row.
        if (!listed && !goingHome) {
            tell(player, "justplatformplacer.chat.dimension.denied");
            return;
        }
        // A failed teleport is reported through the exception's component, and the success message
        // is skipped.
        try {
            JppDimensions.teleport(player, level);
            tell(player, "justplatformplacer.chat.dimension.teleport", dim);
        } catch (JppDimensions.DimensionException e) {
            tell(player, e.component());
        }
    }

    private static Optional<JppSavedData.DimensionRecord> record(
            MinecraftServer server, ResourceKey<net.minecraft.world.level.Level> key) {
        // Looks up the saved record by the level key's location; empty means the level has no
        // record.
        return JppSavedData.of(server).find(key.location());
    }

    @Nullable
    private static ResourceKey<net.minecraft.world.level.Level> parseLevelKey(String dimId) {
        // Returns null for strings tryParse rejects.
        ResourceLocation rl = ResourceLocation.tryParse(dimId);
        if (rl == null) return null;
        return ResourceKey.create(Registries.DIMENSION, rl);
    }

    private static void requestDelete(ServerPlayer player, BlockPos pos, String dimId) {
        // Same no-row sentinel as teleport, answered before the placer check.
        if ("justplatformplacer:no-row".equals(dimId)) {
            tell(player, "justplatformplacer.chat.dimension.no_row");
            return;
        }
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        // The target must be one of the rows this player can see, compared by exact id.
        Optional<JppPayloads.DimensionRow> row = rows(player).stream()
                .filter(r -> r.id().equals(dimId)).findFirst();
        // Only dimensions the player can see, and only their own, may be deleted.
        if (row.isEmpty()) {
            tell(player, "justplatformplacer.chat.dimension.denied");
            return;
        }
        // Visible but not owned, for example someone else's public dimension, gets a separate
        // cannotdelete message.
        if (!row.get().own()) {
            tell(player, "justplatformplacer.chat.dimension.cannotdelete");
            return;
        }
        // The token is issued against deleteHash of this exact id, so the commit must name the
        // same dimension to be accepted.
        JppPayloads.sendDimensionDeleteConfirm(player, pos, dimId,
                be.issueConfirm(player, be.deleteHash(dimId)));
    }

    private static void commitDelete(ServerPlayer player, BlockPos pos, String dimId, long token) {
        PlatformPlacerBlockEntity be = placer(player, pos);
        if (be == null) {
            tell(player, "justplatformplacer.chat.interaction.placer_gone", pos.toShortString());
            return;
        }
        // The token check runs before the id is parsed; a wrong token, another dimension's id or a
        // token already used by this call fails with stale.
        if (!be.consumeConfirm(player, token, be.deleteHash(dimId))) {
            tell(player, "justplatformplacer.chat.confirm.stale");
            return;
        }
        ResourceKey<net.minecraft.world.level.Level> key = parseLevelKey(dimId);
        if (key == null) {
            tell(player, "justplatformplacer.chat.interaction.badvalue");
            return;
        }
        try {
            // The deleted message is sent only when delete returns true, but the list is refreshed
            // either way.
            if (JppDimensions.delete(player.server, key, player)) {
                tell(player, "justplatformplacer.chat.dimension.deleted", dimId);
            }
            JppPayloads.sendDimensionList(player, pos, rows(player));
        } catch (JppDimensions.DimensionException e) {
            tell(player, e.component());
        }
    }

}
