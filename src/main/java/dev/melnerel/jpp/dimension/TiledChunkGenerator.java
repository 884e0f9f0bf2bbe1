package dev.melnerel.jpp.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * A generator that writes no terrain of its own, but writes the bound region's blocks onto the
 * chunks it is asked for.
 *
 * <p>Surface building, carving and mob spawning do nothing.
 *
 * <h2>Binding</h2>
 * <p>The snapshot does not travel with the generator: {@link #CODEC} has no field to write one into.
 * It is bound through {@link #bind} and removed through {@link #unbind}, and {@link #fillFromNoise}
 * reads it through {@link #resolve}.
 */
public final class TiledChunkGenerator extends ChunkGenerator {

    /** The {@code justplatformplacer:tiled} generator type. */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("justplatformplacer", "tiled");

    /** {@link #getMinY}: the generator's advertised minimum y. */
    public static final int MIN_Y = -64;

    /** {@link #getGenDepth}: the full {@code [-64, 320)} range. */
    public static final int HEIGHT = 384;

    public static final int SEA_LEVEL = 63;

    /** The default {@code structure_min_y}: the sea-level line. */
    public static final int DEFAULT_STRUCTURE_MIN_Y = SEA_LEVEL;

    /** The {@code structure_min_y} used by legacy configs. */
    public static final int LEGACY_STRUCTURE_MIN_Y = 0;

    /** The width of a chunk along x and z; tile origins are cells within it. */
    public static final int CHUNK_AXIS = 16;

    /** {@code tile_origin_*} for a generator saved before it had one. */
    public static final int LEGACY_TILE_ORIGIN = 0;

    /**
     * The snapshot has no field here, so a decoded generator writes nothing until its region id is
     * bound. A missing tile_origin_x or tile_origin_z decodes as 0. structure_min_y has no
     * default, so a config without it fails to decode.
     */
    public static final MapCodec<TiledChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                    RegistryOps.retrieveGetter(Registries.BIOME),
                    ResourceLocation.CODEC.fieldOf("region_id")
                            .forGetter(it -> it.regionId),
                    DimensionConfig.CODEC.fieldOf("config")
                            .forGetter(it -> it.config),
                    Codec.INT.fieldOf("structure_min_y")
                            .forGetter(it -> it.structureMinY),
                    Codec.INT.optionalFieldOf("tile_origin_x", LEGACY_TILE_ORIGIN)
                            .forGetter(it -> it.tileOriginX),
                    Codec.INT.optionalFieldOf("tile_origin_z", LEGACY_TILE_ORIGIN)
                            .forGetter(it -> it.tileOriginZ))
            .apply(instance, TiledChunkGenerator::new));

    /** The snapshots the generators write from, keyed by region id. */
    private static final ConcurrentMap<ResourceLocation, RegionSnapshot> SNAPSHOTS = new ConcurrentHashMap<>();

    /** Makes the oversized-palette warning fire at most once per boot. */
    private static final AtomicBoolean OVERSIZED_PALETTE_WARNED = new AtomicBoolean();

    /** Binds a snapshot to a region id, replacing any earlier one. */
    static void bind(ResourceLocation regionId, RegionSnapshot snapshot) {
        // Both arguments must be non-null; a later bind for the same id replaces the earlier one
        // for every chunk generated after it.
        SNAPSHOTS.put(
                Objects.requireNonNull(regionId, "regionId"),
                Objects.requireNonNull(snapshot, "snapshot"));
    }

    /** Removes the snapshot bound to a region id, if any. */
    static void unbind(ResourceLocation regionId) {
        // Removing an id that is not bound does nothing. The map takes no null keys, so a null id
        // throws.
        SNAPSHOTS.remove(regionId);
    }

    /**
     * The reader. Returns the empty snapshot when nothing is bound, which turns a chunk that
     * generates before the bind lands into air instead of an error.
     */
    public static RegionSnapshot resolve(ResourceLocation regionId) {
        // This is read once per chunk, so one chunk is written from a single snapshot even if a
        // rebind happens meanwhile.
        RegionSnapshot snapshot = SNAPSHOTS.get(regionId);
        if (snapshot == null) {
            // This logs on every unbound call, not once per boot.
            JustPlatformPlacer.LOGGER.warn(
                    "JPP tiled chunk generator has no snapshot bound for {}; generating air", regionId);
            return RegionSnapshot.empty();
        }
        return snapshot;
    }

    private final ResourceLocation regionId;
    private final DimensionConfig config;

    /** Where the structure's lowest row lands. */
    private final int structureMinY;

    /** Chunk-local cells the tiling is anchored to on x and z. */
    private final int tileOriginX;
    private final int tileOriginZ;

    private final Holder<Biome> biome;

    /** Returned for every column. */
    private final BlockState[] cachedAirColumn;

    public TiledChunkGenerator(
            HolderGetter<Biome> biomes,
            ResourceLocation regionId,
            DimensionConfig config,
            int structureMinY,
            int tileOriginX,
            int tileOriginZ) {
        // This throws if the biome key is not registered, before any field is set.
        super(new FixedBiomeSource(biomes.getOrThrow(config.biomeKey())));
        this.regionId = Objects.requireNonNull(regionId, "regionId");
        this.config = Objects.requireNonNull(config, "config");
        this.structureMinY = structureMinY;
        // A tile origin must already be a chunk-local cell; it is not masked here.
        this.tileOriginX = requireChunkCell(tileOriginX, "tileOriginX");
        this.tileOriginZ = requireChunkCell(tileOriginZ, "tileOriginZ");
        this.biome = biomes.getOrThrow(config.biomeKey());
        // One shared array backs every base column, so callers must not write into it.
        this.cachedAirColumn = new BlockState[HEIGHT];
        Arrays.fill(cachedAirColumn, Blocks.AIR.defaultBlockState());
    }

    public ResourceLocation regionId() {
        return regionId;
    }

    public DimensionConfig config() {
        return config;
    }

    public int structureMinY() {
        return structureMinY;
    }

    public int tileOriginX() {
        return tileOriginX;
    }

    public int tileOriginZ() {
        return tileOriginZ;
    }

    private static int requireChunkCell(int value, String what) {
        if (value < 0 || value >= CHUNK_AXIS) {
            throw new IllegalArgumentException(what + " must be a chunk-local cell, got " + value);
        }
        return value;
    }

    /**
     * Whether this dimension writes mimic cells instead of the copied states: only when the config
     * asks for it and the snapshot's palette fits in a mimic slot.
     *
     * <p>A dimension that asked and did not fit warns once per boot.
     */
    public static boolean writesMimicCells(ResourceLocation regionId, DimensionConfig config, RegionSnapshot snapshot) {
        if (!config.mimicSource()) {
            return false;
        }
        if (MimicTables.fits(snapshot.paletteSize())) {
            return true;
        }
        // The flag is shared by all dimensions and the compare-and-set lets only one thread
        // through. Only the first oversized dimension of a boot is logged.
        if (OVERSIZED_PALETTE_WARNED.compareAndSet(false, true)) {
            JustPlatformPlacer.LOGGER.warn(
                    "JPP dimension {} was told to write mimics but its copy holds {} distinct states, more than the {} a slot can name; writing the copied blocks instead",
                    regionId,
                    snapshot.paletteSize(),
                    MimicTables.CAPACITY);
        }
        return false;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            final Blender blender,
            final RandomState random,
            final StructureManager structureManager,
            final ChunkAccess chunk) {
        final RegionSnapshot snapshot = resolve(regionId);
        final int sx = snapshot.sizeX();
        final int sy = snapshot.sizeY();
        final int sz = snapshot.sizeZ();
        final int airIndex = snapshot.airPaletteIndex();
        // Mimic slots are the palette indices themselves, which is why the palette must fit
        // MimicTables before any slot is written.
        final boolean mimicCells = writesMimicCells(regionId, config, snapshot);

        // The structure rows are clamped to the chunk's build range. Example: structure_min_y 63,
        // sy 10, build range -64..319 gives rows 63..72. A structure entirely outside the range
        // gives yStart > yEnd, and the chunk is left untouched.
        final int yStart = TiledSpawnMath.firstWriteY(structureMinY, chunk.getMinBuildHeight());
        final int yEnd = TiledSpawnMath.lastWriteY(structureMinY, sy, chunk.getMaxBuildHeight() - 1);
        // The tiling reads world x and z, while the cursor takes chunk-local x and z.
        final int baseX = chunk.getPos().getMinBlockX();
        final int baseZ = chunk.getPos().getMinBlockZ();

        final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = yStart; y <= yEnd; y++) {
            for (int x = 0; x < CHUNK_AXIS; x++) {
                final int wx = baseX + x;
                for (int z = 0; z < CHUNK_AXIS; z++) {
                    final int paletteIndex = snapshot.paletteIndexAtFlat(TiledSpawnMath.flatCellOf(
                            tileOriginX, tileOriginZ, structureMinY, sx, sy, sz, wx, y, baseZ + z));
                    // Air cells are skipped: the chunk is air already.
                    if (paletteIndex != airIndex) {
                        chunk.setBlockState(
                                cursor.set(x, y, z),
                                mimicCells
                                        ? MimicBlock.withSlot(paletteIndex)
                                        : snapshot.paletteState(paletteIndex),
                                false);
                    }
                }
            }
        }
        // All writing is done synchronously above, so the future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState random, ChunkAccess chunk) {}

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState random) {
        // There is no terrain of its own, so base columns report air only; the copied blocks do
        // not appear here.
        return new NoiseColumn(MIN_Y, cachedAirColumn);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState random) {
        // Base height is always the floor, whatever the bound structure holds.
        return MIN_Y;
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        info.add("jpp_tiled region=" + regionId + " minY=" + structureMinY + " config=" + config.configKey());
    }

    public Holder<Biome> biome() {
        return biome;
    }
}
