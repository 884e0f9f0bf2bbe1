package dev.melnerel.jpp.dimension;

import com.google.common.collect.ImmutableList;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.compat.TeamVisibility;
import dev.melnerel.jpp.config.JPPConfig;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.region.RegionSnapshot;
import dev.melnerel.jpp.registry.JPPBlocks;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Creation, startup recreation, reload, teleportation and deletion of the players' tiled dimensions.
 *
 * <p>Injection: {@code new LevelStem(dimTypeHolder, generator)} → {@code new JppLevelData(server, name,
 * config)}, {@code setSpawn}, {@code setInitialized(true)} → {@code new ServerLevel(..)} →
 * {@code server.levels.put(key, level)}. The generator is bound before the ServerLevel is constructed.
 *
 * <p>Ids live in the {@code justplatformplacer} namespace; the path derives from the creator and an
 * ordinal counter.
 */
@EventBusSubscriber(modid = "justplatformplacer")
public final class JppDimensions {

    /** Size of the {@code ordinal} pool available per creator. */
    public static volatile IntSupplier poolSize = () -> JPPConfig.DIMENSION_POOL_SIZE.get();

    /** Per-creator dimension-count cap used by {@link #create}. */
    public static volatile IntSupplier maxDimensionsPerPlayer =
            () -> JPPConfig.MAX_DIMENSIONS_PER_PLAYER.get();

    /** Mob categories gated by the monster toggle; AMBIENT = bats. */
    public static final Set<MobCategory> MONSTER_CATEGORIES =
            EnumSet.of(MobCategory.MONSTER, MobCategory.AMBIENT);

    /** Mob categories gated by the animal toggle; includes fish and axolotls. */
    public static final Set<MobCategory> ANIMAL_CATEGORIES = EnumSet.of(
            MobCategory.CREATURE,
            MobCategory.WATER_CREATURE,
            MobCategory.UNDERGROUND_WATER_CREATURE,
            MobCategory.WATER_AMBIENT,
            MobCategory.AXOLOTLS);

    /**
     * Spawn reasons the two spawn handlers veto. Excludes e.g. {@code COMMAND}, {@code DISPENSER},
     * {@code SPAWNER} and {@code SPAWN_EGG}.
     */
    public static final Set<MobSpawnType> NATURAL_SPAWN_TYPES = EnumSet.of(
            MobSpawnType.NATURAL,
            MobSpawnType.CHUNK_GENERATION,
            MobSpawnType.STRUCTURE,
            MobSpawnType.PATROL,
            MobSpawnType.REINFORCEMENT,
            MobSpawnType.CONVERSION,
            MobSpawnType.EVENT);

    /** Servers whose records have already been replayed. */
    private static final Map<MinecraftServer, Boolean> REPLAYED = new IdentityHashMap<>();

    private JppDimensions() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        recreateAll(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MinecraftServer server = event.getServer();
        // Removing the entry drops the reference to the stopped server and lets the same instance
        // replay again if it starts again.
        REPLAYED.remove(server);
        for (JppSavedData.DimensionRecord record : JppSavedData.of(server).records()) {
            TiledChunkGenerator.unbind(record.dimId());
        }
    }

    /**
     * Startup recreation: injects every persisted record whose level is not loaded yet. Runs once per
     * server; a failing record is logged and kept.
     */
    public static void recreateAll(MinecraftServer server) {
        // put returns the previous value, so only the first call per server instance gets past
        // this check; the map compares servers by identity.
        if (REPLAYED.put(server, Boolean.TRUE) != null) {
            return;
        }
        JppSavedData data = JppSavedData.of(server);
        int recreated = 0;
        for (JppSavedData.DimensionRecord record : data.records()) {
            // A record whose level is already loaded is skipped so it is never injected twice.
            if (server.getLevel(record.key()) != null) {
                continue;
            }
            try {
                inject(server, record);
                recreated++;
            } catch (RuntimeException | IOException e) {
                // The record stays persisted, so the next server start tries it again.
                JustPlatformPlacer.LOGGER.error(
                        "Could not recreate JPP dimension {} (config {}); the record is kept",
                        record.dimId(), record.configKey(), e);
            }
        }
        if (recreated > 0) {
            JustPlatformPlacer.LOGGER.info("Recreated {} JPP player dimension(s)", recreated);
        }
    }

    /**
     * Creates and registers a new tiled dimension backed by {@code snapshot}.
     *
     * @param server    server the dimension is created on
     * @param snapshot  structure to tile
     * @param config    tiled-dimension configuration (creator, toggles, bounds)
     * @param bandY     structure {@code minY}
     * @param originDim dimension the player placed the block from
     * @param exitPos   position players are sent back to in the origin dimension
     * @param placerPos the placer block position; the tile phase is read from it
     * @throws DimensionException wrapping the feedback component sent to the player
     */
    public static ResourceKey<Level> create(MinecraftServer server, RegionSnapshot snapshot,
                                            DimensionConfig config, int bandY, ServerLevel originDim, Vec3 exitPos,
                                            BlockPos placerPos)
            throws DimensionException {
        if (!JPPConfig.ALLOW_DIMENSION_MODE.get()) {
            throw new DimensionException(Component.translatable("justplatformplacer.chat.dimension.disabled"));
        }
        Objects.requireNonNull(exitPos, "exitPos");

        // The origin dimension must be the loaded level.
        if (server.getLevel(originDim.dimension()) != originDim) {
            throw new DimensionException(Component.translatable("justplatformplacer.chat.dimension.notloaded"));
        }

        // Cap on the dimensions owned by the creator, checked before allocateId().
        JppSavedData data = JppSavedData.of(server);
        // A negative configured cap is treated as 0, which refuses every creation.
        int max = Math.max(0, maxDimensionsPerPlayer.getAsInt());
        // Counted from the existing records before an id is allocated, so a refused request
        // consumes no ordinal.
        if (data.countOwnedBy(config.creator()) >= max) {
            throw new DimensionException(Component.translatable(
                    "justplatformplacer.chat.dimension.limit", max));
        }

        // An out-of-range band is refused before any id is allocated.
        DimensionType dimensionType = dimensionTypeOf(server, config);
        int minBandY = TiledSpawnMath.lowestBandY(dimensionType.minY());
        // The extra row in sizeY + 1 matches the anchor placed at bandY + sizeY. With sizeY = 10
        // and bandY = 64 the band must hold y 64 to 74. The world top minY + height is exclusive.
        int maxBandY = TiledSpawnMath.highestBandY(
                snapshot.sizeY() + 1, dimensionType.minY(), dimensionType.minY() + dimensionType.height());
        if (!TiledSpawnMath.bandFits(bandY, snapshot.sizeY() + 1, dimensionType.minY(),
                dimensionType.minY() + dimensionType.height())) {
            throw new DimensionException(Component.translatable(
                    "justplatformplacer.chat.dimension.band_out_of_world",
                    bandY, minBandY, maxBandY));
        }
        // Mimic mode needs the snapshot palette to fit the mimic tables.
        if (config.mimicSource() && !MimicTables.fits(snapshot.paletteSize())) {
            throw new DimensionException(Component.translatable(
                    "justplatformplacer.chat.dimension.too_many_states",
                    snapshot.paletteSize(), MimicTables.CAPACITY));
        }

        ResourceLocation dimId = allocateId(server, data, config.creator());

        // Tile phase read from the placer position.
        int tileOriginX = Math.floorMod(placerPos.getX(), TiledChunkGenerator.CHUNK_AXIS);
        int tileOriginZ = Math.floorMod(placerPos.getZ(), TiledChunkGenerator.CHUNK_AXIS);
        JppSavedData.DimensionRecord record = new JppSavedData.DimensionRecord(
                dimId, config.configKey(), snapshot, bandY,
                config.creator(), config.isPublic(), originDim.dimension(), exitPos,
                tileOriginX, tileOriginZ, config.mimicSource());
        // Injection before anchoring: a failure leaves neither block nor record behind.
        try {
            inject(server, record);
        } catch (IOException | RuntimeException e) {
            // inject binds the generator first, so a failure at any later step would otherwise
            // leave the binding behind.
            TiledChunkGenerator.unbind(dimId);
            if (e instanceof DimensionException de) {
                throw de;
            }
            JustPlatformPlacer.LOGGER.error("Failed to create JPP dimension {}", dimId, e);
            throw new DimensionException(Component.translatable(
                    "justplatformplacer.chat.dimension.createFailed"));
        }

        ServerLevel created = server.getLevel(record.key());
        // The anchor goes in column x = 0, z = 0, one row above the top of the structure band.
        BlockPos anchor = new BlockPos(0, bandY + snapshot.sizeY(), 0);
        created.setBlockAndUpdate(anchor, JPPBlocks.RETURN_ANCHOR.get().defaultBlockState());
        // Clear the two cells above the anchor.
        created.setBlockAndUpdate(anchor.above(), Blocks.AIR.defaultBlockState());
        created.setBlockAndUpdate(anchor.above(2), Blocks.AIR.defaultBlockState());
        // The record is persisted only after injection and anchoring succeeded, and saved right
        // away rather than at the next autosave.
        data.add(record);
        server.overworld().getDataStorage().save();

        return record.key();
    }

    /**
     * Injection common to {@link #create}, {@link #update} and the startup recreation. The
     * {@link Holder} comes from a registered dimension_type.
     *
     * @throws IOException from {@code new ServerLevel(..)}
     */
    private static void inject(MinecraftServer server, JppSavedData.DimensionRecord record) throws IOException {
        ResourceKey<Level> key = record.key();
        DimensionConfig config = record.config();

        // The binding must exist before the generator and the ServerLevel are built.
        TiledChunkGenerator.bind(record.dimId(), record.target());

        HolderGetter<Biome> biomeRegistry = server.registryAccess().lookupOrThrow(Registries.BIOME);
        ChunkGenerator generator = new TiledChunkGenerator(
                biomeRegistry, record.dimId(), config, record.bandY(),
                record.tileOriginX(), record.tileOriginZ());

        Holder<DimensionType> dimTypeHolder = dimensionTypeHolder(server, config);
        LevelStem stem = new LevelStem(dimTypeHolder, generator);

        JppLevelData levelData = new JppLevelData(server, record.dimId().getPath(), config);
        // The arrival position is used as the level spawn.
        Vec3 arrival = arrivalPos(
                record.target(), record.bandY(),
                record.tileOriginX(), record.tileOriginZ());
        // containing floors each coordinate: an arrival of (3.5, 70, -2.5) gives spawn (3, 70,
        // -3).
        levelData.setSpawn(BlockPos.containing(arrival), 0.0F);
        levelData.setInitialized(true);
        // The biome-zoom seed is derived from the world seed the same way vanilla levels derive
        // it.
        long seed = BiomeManager.obfuscateSeed(server.getWorldData().worldGenOptions().seed());

        // No debug mode, no custom spawners (so no phantoms, patrols or wandering traders), time
        // ticks, and no random-sequence data.
        ServerLevel level = new ServerLevel(
                server, server.executor, server.storageSource, levelData, key,
                stem, NO_PROGRESS, false, seed, ImmutableList.of(), true, null);
        levelData.attach(level);
        // Mimic tables are bound before the level is registered.
        MimicTables.bind(level, record.target());
        // Once in server.levels the level is reachable through getLevel, so everything it needs,
        // including the mimic tables, is set up first.
        server.levels.put(key, level);
        // Posting Load lets other listeners treat this level like any level the server loaded
        // itself.
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        JustPlatformPlacer.LOGGER.info("JPP dimension {} ready (config {})", key.location(), record.configKey());
    }

    private static DimensionType dimensionTypeOf(MinecraftServer server, DimensionConfig config) {
        return dimensionTypeHolder(server, config).value();
    }

    /**
     * Holder of the {@code dimension_type} registered under the config's id; throws
     * {@link IllegalStateException} if it is not registered.
     */
    private static Holder<DimensionType> dimensionTypeHolder(MinecraftServer server, DimensionConfig config) {
        return server.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE)
                .getHolder(config.dimensionTypeKey())
                .orElseThrow(() -> new IllegalStateException(
                        "dimension_type " + config.dimensionTypeId() + " is not registered: the mod's datapack "
                        + "JSON is missing, and an unregistered Holder.Direct would break client respawn"));
    }

    /**
     * Applies a new record to an existing dimension. With the same configKey only the record is
     * swapped. Otherwise the occupants are moved out, the old level is closed, the new record is
     * injected and the occupants are brought back to their previous positions.
     *
     * <p>On an injection failure the previous record is restored and re-injected if its level is gone.
     *
     * @param next the new specification (same id as an existing record)
     * @throws DimensionException if the dimension is not loaded, if occupants cannot be moved out,
     *     or if the injection fails
     */
    public static void update(MinecraftServer server, JppSavedData.DimensionRecord next)
            throws DimensionException {
        JppSavedData data = JppSavedData.of(server);
        // Precondition: a record with this id must exist; otherwise this throws
        // NoSuchElementException instead of a DimensionException.
        JppSavedData.DimensionRecord previous = data.find(next.dimId()).orElseThrow();
        ServerLevel old = server.getLevel(next.key());
        if (old == null) {
            throw new DimensionException(Component.translatable("justplatformplacer.chat.dimension.notloaded"));
        }

        // Same configKey: only the record changes, no travel needed.
        if (previous.configKey().equals(next.configKey())) {
            // The loaded level and its generator are left as they are; only the persisted record
            // changes.
            data.add(next);
            data.setDirty();
            server.overworld().getDataStorage().save();
            return;
        }

        // Snapshot of the occupants' position and look direction, taken before they are moved out.
        record Resident(ServerPlayer player, Vec3 pos, float yaw, float pitch) {}
        // Copied into a list because the level's player list shrinks as occupants leave.
        List<Resident> residents = old.players().stream()
                .map(player -> new Resident(
                        player, player.position(), player.getYRot(), player.getXRot()))
                .toList();

        Ejection staging = ejectTo(server, previous);
        // If the origin is this very level, nobody is moved and the reload is refused.
        if (staging.home() == old) {
            // The staging point would be inside the level being reloaded.
            throw new DimensionException(Component.translatable("justplatformplacer.chat.dimension.stillinside"));
        }
        for (Resident resident : residents) {
            // Players are dismounted first so each one changes dimension alone.
            resident.player().stopRiding();
            resident.player().changeDimension(new DimensionTransition(
                    staging.home(), staging.pos(), Vec3.ZERO,
                    resident.yaw(), resident.pitch(), DimensionTransition.DO_NOTHING));
        }
        // Refuse the reload if any occupant is still in the old level or not in its new level's player list.
        if (residents.stream().anyMatch(r ->
                r.player().serverLevel() == old
                || !r.player().serverLevel().players().contains(r.player()))) {
            // Occupants who did move are sent back to the old level.
            JustPlatformPlacer.LOGGER.warn(
                    "Refused settings reload of {}: occupant travel denied", next.dimId());
            for (Resident r : residents) {
                if (r.player().serverLevel() != old) {
                    r.player().changeDimension(new DimensionTransition(old,
                            r.pos(), Vec3.ZERO, r.yaw(), r.pitch(), DimensionTransition.DO_NOTHING));
                }
            }
            throw new DimensionException(
                    Component.translatable("justplatformplacer.chat.dimension.stillinside"));
        }

        boolean removed = false;
        try {
            // The old level is flushed to disk before it is closed because the new level, created
            // under the same key, reads its chunks from the same storage folder.
            old.save(null, true, false);
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(old));
            server.levels.remove(next.key());
            // From here the key no longer maps to the old level, so any level found under it in
            // the catch block is the partially injected new one.
            removed = true;
            old.close();

            inject(server, next);
            // Weather is set from the current config value.
            server.getLevel(next.key()).setWeatherParameters(
                    next.config().alwaysClear() ? Integer.MAX_VALUE : 0, 0, false, false);
            data.add(next);
            server.overworld().getDataStorage().save();
        } catch (IOException | RuntimeException e) {
            JustPlatformPlacer.LOGGER.error("Failed settings reload for {}", next.dimId(), e);
            // Rollback: the persisted record returns to its state prior to the attempt.
            data.add(previous);
            // Close a partially injected level.
            if (removed) {
                // Only reached once the old level is unregistered; before that, the key still maps
                // to the untouched old level and nothing must be closed.
                ServerLevel partial = server.levels.remove(next.key());
                if (partial != null) {
                    try {
                        partial.close();
                    } catch (IOException | RuntimeException closeFailure) {
                        JustPlatformPlacer.LOGGER.error("Failed closing partial dimension {}", next.dimId(),
                                closeFailure);
                    }
                }
            }
            // Re-inject the previous specification if its level is gone.
            try {
                // The previous record has the same id, so this key is the one just vacated. The
                // check skips re-injection when the failure came before the old level was removed.
                if (server.getLevel(previous.key()) == null) {
                    inject(server, previous);
                }
            } catch (IOException | RuntimeException healFailure) {
                JustPlatformPlacer.LOGGER.error("Failed restoring dimension {}", previous.dimId(), healFailure);
            }
            throw new DimensionException(
                    Component.translatable("justplatformplacer.chat.dimension.createFailed"));
        } finally {
            // Runs on success and on failure alike: occupants go back into whichever level now
            // sits under the key, either the new one or the re-injected previous one. If neither
            // exists, they stay at the staging point.
            ServerLevel restored = server.getLevel(next.key());
            if (restored != null) {
                for (Resident resident : residents) {
                    resident.player().changeDimension(new DimensionTransition(restored,
                            resident.pos(), Vec3.ZERO, resident.yaw(), resident.pitch(), DimensionTransition.DO_NOTHING));
                    if (resident.player().serverLevel() != restored) {
                        JustPlatformPlacer.LOGGER.warn(
                                "Player {} could not re-enter updated dimension {}", resident.player().getUUID(),
                                next.dimId());
                    }
                }
            }
        }
    }

    /** Destination of an eviction: a level and a position in it. */
    public record Ejection(ServerLevel home, Vec3 pos) {}

    /**
     * Destination for players leaving the dimension of {@code record}: the recorded origin dimension
     * and position if the origin is loaded (its shared spawn if no position is recorded), otherwise
     * the overworld spawn.
     */
    public static Ejection ejectTo(MinecraftServer server, JppSavedData.DimensionRecord record) {
        ServerLevel origin = server.getLevel(record.originDimension());
        if (origin == null) {
            // Fallback: overworld spawn.
            ServerLevel overworld = server.overworld();
            // atCenterOf moves to the block centre: spawn (0, 64, 0) becomes (0.5, 64.5, 0.5).
            return new Ejection(overworld, Vec3.atCenterOf(overworld.getSharedSpawnPos()));
        }
        // Without a recorded position, the origin's shared spawn is used.
        Vec3 pos = record.originPos() == null
                ? Vec3.atCenterOf(origin.getSharedSpawnPos())
                : record.originPos();
        return new Ejection(origin, pos);
    }

    /** Arrival position for a tiled dimension. */
    public static Vec3 arrivalPos(RegionSnapshot target, int bandY, int tileOriginX, int tileOriginZ) {
        int[] local = TiledSpawnMath.findArrivalLocal(target.sizeX(), target.sizeY(), target.sizeZ(),
                (x, y, z) -> target.paletteIndexAt(x, y, z) != target.airPaletteIndex());
        if (local == null) {
            // No arrival cell found: use the first solid column, else the tile origin, on top of the structure.
            int[] solid = TiledSpawnMath.firstSolidColumnTop(target.sizeX(), target.sizeZ(), target.sizeY() - 1,
                    (x, y, z) -> target.paletteIndexAt(x, y, z) != target.airPaletteIndex());
            int cellX = solid == null ? 0 : solid[0];
            int cellZ = solid == null ? 0 : solid[1];
            // The anchor sits at world x = 0, z = 0. Adding sizeX moves to the same cell in the
            // next tile; with origin (0, 0), cell (0, 0) and sizeX = 5 the arrival becomes x =
            // 5.5.
            if (tileOriginX + cellX == 0 && tileOriginZ + cellZ == 0) {
                cellX += target.sizeX(); // keep off the anchor column
            }
            // Without an arrival cell the player stands on top of the structure, at bandY + sizeY,
            // the same row as the anchor.
            return new Vec3(tileOriginX + cellX + 0.5, bandY + target.sizeY(), tileOriginZ + cellZ + 0.5);
        }
        // Shift off the anchor column when the arrival cell would be at or above the anchor.
        if (tileOriginX + local[0] == 0 && tileOriginZ + local[2] == 0 && local[1] + 1 >= target.sizeY()) {
            local[0] += target.sizeX();
        }
        return new Vec3(tileOriginX + local[0] + 0.5, bandY + local[1], tileOriginZ + local[2] + 0.5);
    }

    /** Dimensions visible to {@code viewer}, sorted by id. */
    public static List<DimensionView> list(MinecraftServer server, ServerPlayer viewer) {
        List<DimensionView> views = new ArrayList<>();
        for (JppSavedData.DimensionRecord record : JppSavedData.of(server).records()) {
            if (!canView(viewer, record)) {
                continue;
            }
            views.add(new DimensionView(
                    record.key(), record.configKey(), record.creator(), record.isPublic(),
                    record.creator().equals(viewer.getUUID()), server.getLevel(record.key()) != null,
                    arrivalPos(record.target(), record.bandY(),
                            record.tileOriginX(), record.tileOriginZ())));
        }
        // Sorted by the full id string, namespace included.
        views.sort(Comparator.comparing(view -> view.key().location().toString()));
        return views;
    }

    /** Whether this player may see this dimension. */
    public static boolean canView(ServerPlayer viewer, JppSavedData.DimensionRecord record) {
        return TeamVisibility.canSee(viewer, record.creator(), record.isPublic());
    }

    /**
     * Teleports the player to a JPP dimension, or, if {@code target} is not one, back to the origin
     * recorded for the JPP dimension the player is in.
     *
     * @throws DimensionException if the dimension is not visible to the player, if the destination is
     *     not loaded, or if no origin is recorded
     */
    public static void teleport(ServerPlayer player, ResourceKey<Level> target) throws DimensionException {
        MinecraftServer server = player.server;
        JppSavedData data = JppSavedData.of(server);

        ServerLevel destination;
        Vec3 destinationPos;
        // Any key that is not a recorded JPP dimension means "go back"; the key itself is then not
        // used as a destination.
        JppSavedData.DimensionRecord destinationRecord = data.find(target.location()).orElse(null);
        if (destinationRecord != null) {
            // JPP dimension: must be visible and loaded.
            if (!canView(player, destinationRecord)) {
                throw new DimensionException(
                        Component.translatable("justplatformplacer.chat.dimension.denied"));
            }
            destination = server.getLevel(destinationRecord.key());
            if (destination == null) {
                throw new DimensionException(
                        Component.translatable("justplatformplacer.chat.dimension.notloaded"));
            }
            destinationPos = arrivalPos(destinationRecord.target(), destinationRecord.bandY(),
                    destinationRecord.tileOriginX(), destinationRecord.tileOriginZ());
        } else {
            // Way back: origin dimension and position recorded on the current JPP dimension.
            JppSavedData.DimensionRecord originRecord = data.find(player.level().dimension().location()).orElse(null);
            // Unlike ejectTo, the way back has no spawn fallback: a missing origin position
            // refuses the teleport.
            if (originRecord == null || originRecord.originPos() == null) {
                throw new DimensionException(
                        Component.translatable("justplatformplacer.chat.dimension.origin_unknown"));
            }
            ResourceKey<Level> backKey = originRecord.originDimension();
            ServerLevel backLevel = server.getLevel(backKey);
            if (backLevel == null) {
                throw new DimensionException(
                        Component.translatable("justplatformplacer.chat.dimension.notloaded"));
            }
            destination = backLevel;
            destinationPos = originRecord.originPos();
        }

        // The player keeps their current look direction.
        player.changeDimension(new DimensionTransition(
                destination, destinationPos, Vec3.ZERO,
                player.getYRot(), player.getXRot(), DimensionTransition.PLAY_PORTAL_SOUND));
    }

    /**
     * Deletes a JPP dimension; only its creator may do so. Order: eviction → unload → folder
     * deletion → unbinding → record removal.
     *
     * <p>Occupants are sent to {@link #ejectTo}; if any of them does not land in another level the
     * deletion is refused and nothing is touched.
     *
     * @throws DimensionException if a player remains inside, if the deletion is refused (key outside
     *     the namespace or path, record absent, caller not creator) or if deleting the files fails
     */
    public static boolean delete(MinecraftServer server, ResourceKey<Level> key, ServerPlayer caller)
            throws DimensionException {
        ResourceLocation location = key.location();
        // Only ids this class could have allocated can be deleted; this is checked before any
        // lookup.
        if (!DimensionNaming.isAllocatableNamespace(
                location.getNamespace(), "justplatformplacer")
                || !DimensionNaming.isAllocatablePath(location.getPath())) {
            JustPlatformPlacer.LOGGER.warn("Refused to delete non-JPP dimension {}", location);
            throw new DimensionException(
                    Component.translatable("justplatformplacer.chat.dimension.cannotdelete"));
        }
        JppSavedData data = JppSavedData.of(server);
        Optional<JppSavedData.DimensionRecord> record = data.find(location);
        // A missing record and a caller who is not the creator get the same refusal.
        if (record.isEmpty() || !caller.getUUID().equals(record.get().creator())) {
            JustPlatformPlacer.LOGGER.warn(
                    "Refused to delete dimension {} - {} is not its creator",
                    location, caller.getUUID());
            throw new DimensionException(
                    Component.translatable("justplatformplacer.chat.dimension.cannotdelete"));
        }

        ServerLevel level = server.getLevel(key);

        // The folder must lie inside the world root; checked before any deletion step.
        Path worldRoot = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        Path folder = DimensionType.getStorageFolder(key, worldRoot).toAbsolutePath().normalize();
        if (!folder.startsWith(worldRoot)) {
            JustPlatformPlacer.LOGGER.error("Refusing to delete {} - it escapes the world root {}",
                    folder, worldRoot);
            throw new DimensionException(
                    Component.translatable("justplatformplacer.chat.dimension.cannotdelete"));
        }

        // An unloaded dimension has no occupants; deletion goes straight to its folder.
        if (level != null) {
            Ejection ejection = ejectTo(server, record.get());
            // True when ejectTo fell back to the overworld because the recorded origin is not
            // loaded.
            boolean rerouted = !record.get().originDimension().equals(ejection.home().dimension());
            // Copied because the level's player list changes as occupants leave.
            List<ServerPlayer> occupants = List.copyOf(level.players());
            for (ServerPlayer inside : occupants) {
                inside.stopRiding();
                inside.changeDimension(new DimensionTransition(ejection.home(), ejection.pos(), Vec3.ZERO,
                        inside.getYRot(), inside.getXRot(), DimensionTransition.DO_NOTHING));
                // Tell players who landed somewhere other than the recorded origin dimension.
                if (rerouted && inside.serverLevel() == ejection.home()) {
                    JppChat.tell(inside, Component.translatable(
                            "justplatformplacer.chat.dimension.ejected_off_recorded_wayback",
                            record.get().originDimension().location().toString(),
                            ejection.home().dimension().location().toString()));
                }
            }
            // Stranded: removed, still in this level, or not in the player list of their new level.
            List<ServerPlayer> stranded = new ArrayList<>();
            for (ServerPlayer inside : occupants) {
                // A player counts as landed only if not removed, outside this level, and present
                // in the new level's player list.
                if (!inside.isRemoved() && inside.serverLevel() != level
                        && inside.serverLevel().players().contains(inside)) {
                    continue;
                }
                stranded.add(inside);
            }
            if (!stranded.isEmpty()) {
                JustPlatformPlacer.LOGGER.warn(
                        "Refused to delete {} - {} player(s) did not land (still inside, or accepted by no level)",
                        location, stranded.size());
                throw new DimensionException(
                        Component.translatable("justplatformplacer.chat.dimension.stillinside"));
            }
        }

        // Irreversible from here.
        server.levels.remove(key);
        if (level != null) {
            // Prevent the level from saving its data while it is being closed and deleted.
            level.noSave = true;
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            try {
                level.close();
            } catch (IOException e) {
                JustPlatformPlacer.LOGGER.warn("Closing deleted JPP dimension {} failed", location, e);
            }
        }

        // Files are deleted after close. If this throws, the level is already unregistered while
        // the binding and record remain.
        deleteRecursively(folder);
        TiledChunkGenerator.unbind(location);

        data.remove(location);
        server.overworld().getDataStorage().save();

        JustPlatformPlacer.LOGGER.info("Deleted JPP dimension {}", location);
        return true;
    }

    /** Deletes {@code folder} and everything under it. */
    private static void deleteRecursively(Path folder) throws DimensionException {
        // A dimension that never wrote anything to disk has no folder; that counts as success.
        if (!Files.exists(folder)) {
            return;
        }
        try {
            Files.walkFileTree(folder, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                        throws IOException {
                    Files.deleteIfExists(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc)
                        throws IOException {
                    // Directories are deleted in postVisitDirectory, after their contents, so each
                    // is empty by then.
                    Files.deleteIfExists(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            throw new DimensionException(Component.translatable(
                    "justplatformplacer.chat.dimension.deleteFailed", folder.getFileName().toString()));
        }
    }

    /** First free id in the creator's ordinal pool. */
    private static ResourceLocation allocateId(MinecraftServer server, JppSavedData data, UUID creator)
            throws DimensionException {
        // The lowest free ordinal wins, so ordinals freed by deletion are reused. The pool size is
        // re-read on every iteration.
        for (int ordinal = 0; ordinal < poolSize.getAsInt(); ordinal++) {
            String path = DimensionNaming.dimensionPath(creator, ordinal);
            if (!DimensionNaming.isAllocatablePath(path)) {
                continue;
            }
            ResourceLocation candidate =
                    ResourceLocation.fromNamespaceAndPath("justplatformplacer", path);
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, candidate);
            // Free only if there is no record, no loaded level and no folder on disk for this id.
            if (data.find(candidate).isEmpty()
                    && server.getLevel(key) == null
                    && !folderOnDisk(server, key)) {
                return candidate;
            }
        }
        throw new DimensionException(Component.translatable(
                "justplatformplacer.chat.dimension.noIds", poolSize.getAsInt()));
    }

    private static boolean folderOnDisk(MinecraftServer server, ResourceKey<Level> key) {
        return Files.exists(DimensionType.getStorageFolder(
                key, server.getWorldPath(LevelResource.ROOT)));
    }

    /**
     * Config of the JPP dimension {@code level} belongs to, or {@code null} for any level that is not
     * a recorded JPP dimension.
     */
    @Nullable
    static DimensionConfig configOf(@Nullable Level level) {
        // The cheap namespace test runs first; the record scan only runs for levels in the mod's
        // namespace.
        if (level == null || !"justplatformplacer".equals(level.dimension().location().getNamespace())) {
            return null;
        }
        // Client levels have no saved data and always yield null.
        if (!(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        MinecraftServer server = serverLevel.getServer();
        // The saved data is stored through the overworld, so without it there is nothing to look
        // up.
        if (server == null || server.overworld() == null) {
            return null;
        }
        for (JppSavedData.DimensionRecord record : JppSavedData.of(server).records()) {
            if (record.dimId().equals(level.dimension().location())) {
                return record.config();
            }
        }
        return null;
    }

    /** True if the mob category is disabled by the config's toggles. */
    static boolean blocked(DimensionConfig config, MobCategory category) {
        // A category in neither set, such as MISC, is never blocked.
        return (MONSTER_CATEGORIES.contains(category) && !config.allowMonsters())
                || (ANIMAL_CATEGORIES.contains(category) && !config.allowAnimals());
    }

    /**
     * Sends the mimic palette of the player's current dimension. No-op when the dimension is not a
     * JPP dimension or does not mimic blocks.
     */
    public static void sendMimicPalette(ServerPlayer player) {
        JppSavedData.DimensionRecord record = JppSavedData.of(player.server)
                .find(player.level().dimension().location())
                .orElse(null);
        if (record == null || !record.mimicBlocks()) {
            return;
        }
        PacketDistributor.sendToPlayer(player,
                new JppPayloads.DimensionMimicPalette(
                        record.dimId().toString(),
                        MimicTables.writePalette(record.target())));
    }

    /** Sends the palette whenever a player joins a level. */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Fires for every level, including non-JPP ones; sendMimicPalette returns early there.
        if (event.getEntity() instanceof ServerPlayer player) { sendMimicPalette(player); }
    }

    /** Sends the palette on login. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        sendMimicPalette((ServerPlayer) event.getEntity());
    }

    /** Fails the spawn placement check for natural spawns of disabled categories in JPP dimensions. */
    @SubscribeEvent
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        DimensionConfig config = configOf(event.getLevel().getLevel());
        // Non-natural spawns such as commands, spawn eggs, dispensers and spawners always pass.
        if (config == null || !NATURAL_SPAWN_TYPES.contains(event.getSpawnType())) {
            return;
        }
        if (blocked(config, event.getEntityType().getCategory())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /** Cancels natural spawns of disabled categories at spawn finalization. */
    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // The spawn-type test comes first because it is cheaper than the record lookup in
        // configOf.
        if (!NATURAL_SPAWN_TYPES.contains(event.getSpawnType())) {
            return;
        }
        DimensionConfig config = configOf(event.getLevel().getLevel());
        if (config != null && blocked(config, event.getEntity().getType().getCategory())) {
            event.setSpawnCancelled(true);
        }
    }

    /** Summary of a dimension for the list view. */
    public record DimensionView(ResourceKey<Level> key, String configKey, UUID creator,
                                boolean isPublic, boolean own, boolean loaded, Vec3 arrivalPos) {}

    /** Exception carrying the chat feedback component for the player. */
    public static final class DimensionException extends Exception {
        private final Component message;

        public DimensionException(Component message) {
            // The resolved string serves as the plain exception message for logs; the component
            // keeps the translatable form for chat.
            super(message.getString());
            this.message = message;
        }

        public Component component() {
            return message;
        }
    }

    private static final class NoopProgressListener implements ChunkProgressListener {
        @Override public void updateSpawnPos(ChunkPos pos) {}
        @Override public void onStatusChange(ChunkPos pos, @Nullable ChunkStatus status) {}
        @Override public void start() {}
        @Override public void stop() {}
    }

    /**
     * One shared listener; dimensions injected here report no chunk progress.
     */
    private static final ChunkProgressListener NO_PROGRESS = new NoopProgressListener();

}
