/*
 * Keeps one list of records in the overworld's data storage, one per JPP dimension, holding its
 * id, config key, source region snapshot, band height, creator, visibility, entry origin, tile
 * origin, mimic flag and display name. Callers get the shared instance through of, then look up,
 * count, add or remove records, and add and remove mark the data dirty when they change it so the
 * storage writes it back. Each record serialises itself with toTag and is rebuilt by fromTag,
 * which fills defaults for optional keys and returns null for entries it cannot use. load skips
 * and logs such entries instead of failing.
 */
package dev.melnerel.jpp.dimension;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Overworld-level registry of every JPP dimension, stored under
 * {@code jpp_dimensions}. Maps a dimension id back to the region it was built
 * from, its creator, its settings and its name.
 */
public final class JppSavedData extends SavedData {

    /**
     * Name of the storage entry; of and every other lookup must use this same key.
     */
    public static final String DATA_NAME = "jpp_dimensions";

    private static final String KEY_RECORDS = "Records";
    private static final String KEY_ID = "DimId";
    private static final String KEY_CONFIG_KEY = "ConfigKey";
    private static final String KEY_TARGET = "Target";
    private static final String KEY_CREATOR = "Creator";
    private static final String KEY_PUBLIC = "IsPublic";
    private static final String KEY_ORIGIN_DIM = "OriginDim";
    private static final String KEY_ORIGIN_POS = "OriginPos";
    private static final String KEY_BAND_Y = "BandY";
    private static final String KEY_TILE_ORIGIN_X = "TileOriginX";
    private static final String KEY_TILE_ORIGIN_Z = "TileOriginZ";
    private static final String KEY_MIMIC_BLOCKS = "MimicBlocks";

    /**
     * Supplies the no-argument constructor for new data and load for an existing tag;
     * computeIfAbsent in of picks between them.
     */
    public static final SavedData.Factory<JppSavedData> FACTORY = new SavedData.Factory<>(
        JppSavedData::new,
        JppSavedData::load
    );

    /**
     * One dimension record.
     *
     * <p>{@link #tileOriginX}/{@link #tileOriginZ} are the chunk-local cell the
     * dimension's region tile starts on, each in 0..15.
     */
    public record DimensionRecord(ResourceLocation dimId, String configKey, RegionSnapshot target, int bandY,
                                  UUID creator, boolean isPublic, ResourceKey<Level> originDimension,
                                  @Nullable Vec3 originPos, int tileOriginX, int tileOriginZ,
                                  boolean mimicBlocks, String name) {

        /** A record without mimic blocks. */
        public DimensionRecord(ResourceLocation dimId, String configKey, RegionSnapshot target, int bandY,
                               UUID creator, boolean isPublic, ResourceKey<Level> originDimension,
                               @Nullable Vec3 originPos, int tileOriginX, int tileOriginZ) {
            // Chains to the next constructor with mimicBlocks false, which in turn fills the name
            // from the id.
            this(dimId, configKey, target, bandY, creator, isPublic, originDimension, originPos,
                tileOriginX, tileOriginZ, false);
        }

        /** Everything except the name, which defaults to the id's path. */
        public DimensionRecord(ResourceLocation dimId, String configKey, RegionSnapshot target, int bandY,
                               UUID creator, boolean isPublic, ResourceKey<Level> originDimension,
                               @Nullable Vec3 originPos, int tileOriginX, int tileOriginZ, boolean mimicBlocks) {
            // For an id of jpp:sky_1 the name becomes sky_1.
            this(dimId, configKey, target, bandY, creator, isPublic, originDimension, originPos,
                tileOriginX, tileOriginZ, mimicBlocks, dimId.getPath());
        }

        public DimensionRecord {
            // The name goes through DimensionNames.require before the null checks below, so its
            // checks run even when another argument is null.
            name = DimensionNames.require(name);
            Objects.requireNonNull(dimId, "dimId");
            Objects.requireNonNull(configKey, "configKey");
            Objects.requireNonNull(target, "target");
            Objects.requireNonNull(creator, "creator");
            Objects.requireNonNull(originDimension, "originDimension");
            // Values outside 0..15 throw; for example tileOriginX 16 is rejected even though it is
            // cell 0 of the next chunk.
            if (tileOriginX < 0 || tileOriginX > 15 || tileOriginZ < 0 || tileOriginZ > 15) {
                throw new IllegalArgumentException(
                    "dimension tiling origin must be a chunk-local cell, got " + tileOriginX + "," + tileOriginZ);
            }
        }

        /** This record with the config key, visibility and name replaced; everything else carries forward. */
        public DimensionRecord withSettings(DimensionConfig config, String name) {
            // Only configKey and isPublic are taken from the config; mimicBlocks, creator and the
            // rest stay as recorded.
            return new DimensionRecord(dimId, config.configKey(), target, bandY, creator,
                config.isPublic(), originDimension, originPos, tileOriginX, tileOriginZ,
                mimicBlocks, name);
        }

        public ResourceKey<Level> key() {
            // Built on each call from dimId.
            return ResourceKey.create(Registries.DIMENSION, dimId);
        }

        /**
         * Rebuilt on the fly rather than stored, so the config always matches
         * {@link #configKey()}, {@link #isPublic()}, {@link #mimicBlocks()} and
         * {@link #creator()}.
         */
        public DimensionConfig config() {
            return DimensionConfig.fromConfigKey(configKey, isPublic, mimicBlocks, creator);
        }

        CompoundTag toTag(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString(KEY_ID, dimId.toString());
            // Name has no constant key, but fromTag reads the same literal.
            tag.putString("Name", name);
            tag.putString(KEY_CONFIG_KEY, configKey);
            tag.put(KEY_TARGET, target.toTag(registries));
            tag.putUUID(KEY_CREATOR, creator);
            tag.putBoolean(KEY_PUBLIC, isPublic);
            tag.putString(KEY_ORIGIN_DIM, originDimension.location().toString());
            tag.putInt(KEY_BAND_Y, bandY);
            tag.putInt(KEY_TILE_ORIGIN_X, tileOriginX);
            tag.putInt(KEY_TILE_ORIGIN_Z, tileOriginZ);
            tag.putBoolean(KEY_MIMIC_BLOCKS, mimicBlocks);
            // The origin position is stored as three separate doubles and omitted entirely when
            // null; fromTag needs all three to rebuild it.
            if (originPos != null) {
                tag.putDouble(KEY_ORIGIN_POS + "X", originPos.x);
                tag.putDouble(KEY_ORIGIN_POS + "Y", originPos.y);
                tag.putDouble(KEY_ORIGIN_POS + "Z", originPos.z);
            }
            return tag;
        }

        @Nullable
        static DimensionRecord fromTag(CompoundTag tag, HolderLookup.Provider registries) {
            String id = tag.getString(KEY_ID);
            // tryParse yields null rather than throwing, so an unparseable id drops the record.
            ResourceLocation dimId = ResourceLocation.tryParse(id);
            if (dimId == null) {
                return null;
            }

            String configKey = tag.getString(KEY_CONFIG_KEY);
            // getString returns an empty string for a missing key, so an absent config key also
            // drops the record.
            if (configKey.isEmpty()) {
                return null;
            }

            RegionSnapshot target;
            try {
                Tag targetTag = tag.get(KEY_TARGET);
                // A missing or non-compound target becomes an empty snapshot, while a compound
                // that fails to parse drops the record through the catch below.
                target = targetTag instanceof CompoundTag ? RegionSnapshot.fromTag((CompoundTag) targetTag, registries) : RegionSnapshot.empty();
            } catch (RuntimeException corrupt) {
                return null;
            }
            // A missing creator is replaced with a fixed UUID so the constructor's non-null check
            // passes.
            UUID creator = tag.hasUUID(KEY_CREATOR) ? tag.getUUID(KEY_CREATOR) : new UUID(0, 0);

            ResourceLocation origin = ResourceLocation.tryParse(tag.getString(KEY_ORIGIN_DIM));
            // A missing, unparseable or empty-path origin falls back to the overworld.
            ResourceKey<Level> originDimension = origin != null && !origin.getPath().isEmpty()
                ? ResourceKey.create(Registries.DIMENSION, origin)
                : Level.OVERWORLD;

            Vec3 originPos = tag.contains(KEY_ORIGIN_POS + "X", Tag.TAG_DOUBLE)
                && tag.contains(KEY_ORIGIN_POS + "Y", Tag.TAG_DOUBLE)
                && tag.contains(KEY_ORIGIN_POS + "Z", Tag.TAG_DOUBLE)
                    ? new Vec3(tag.getDouble(KEY_ORIGIN_POS + "X"), tag.getDouble(KEY_ORIGIN_POS + "Y"), tag.getDouble(KEY_ORIGIN_POS + "Z"))
                    : null;
            // Missing or wrongly typed ints read as 0, so such records load with band 0 and tile
            // origin cell 0,0.
            int bandY = tag.contains(KEY_BAND_Y, Tag.TAG_INT) ? tag.getInt(KEY_BAND_Y) : 0;
            int tileOriginX = tag.contains(KEY_TILE_ORIGIN_X, Tag.TAG_INT) ? tag.getInt(KEY_TILE_ORIGIN_X) : 0;
            int tileOriginZ = tag.contains(KEY_TILE_ORIGIN_Z, Tag.TAG_INT) ? tag.getInt(KEY_TILE_ORIGIN_Z) : 0;
            // An absent flag reads as off.
            boolean mimicBlocks = tag.contains(KEY_MIMIC_BLOCKS, Tag.TAG_BYTE) && tag.getBoolean(KEY_MIMIC_BLOCKS);

            // Building through the canonical constructor reruns its checks; a stored tile origin
            // outside 0..15 throws here, which load catches and logs.
            return new DimensionRecord(dimId, configKey, target, bandY, creator,
                tag.getBoolean(KEY_PUBLIC), originDimension, originPos,
                tileOriginX, tileOriginZ, mimicBlocks,
                tag.contains("Name", Tag.TAG_STRING) ? tag.getString("Name") : dimId.getPath());
        }
    }

    private final List<DimensionRecord> records = new ArrayList<>();

    public static JppSavedData of(MinecraftServer server) {
        // Always stored on the overworld, so every dimension shares one registry whichever level
        // asks.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public List<DimensionRecord> records() {
        // Returns an unmodifiable copy; changes must go through add and remove so the data is
        // marked dirty.
        return List.copyOf(records);
    }

    public Optional<DimensionRecord> find(ResourceLocation dimId) {
        // Linear scan; ids are unique because add replaces any record with the same id.
        for (DimensionRecord record : records) {
            if (record.dimId().equals(dimId)) {
                return Optional.of(record);
            }
        }
        return Optional.empty();
    }

    /** Number of records created by the given player. */
    public int countOwnedBy(UUID creator) {
        int count = 0;
        for (DimensionRecord record : records) {
            if (record.creator().equals(creator)) {
                count++;
            }
        }
        return count;
    }

    public void add(DimensionRecord record) {
        // Dropping the old entry first keeps ids unique, and a replaced record moves to the end of
        // the list.
        records.removeIf(existing -> existing.dimId().equals(record.dimId()));
        records.add(record);
        setDirty();
    }

    public boolean remove(ResourceLocation dimId) {
        // Only an actual removal marks the data dirty, so removing an unknown id leaves the dirty
        // flag as it was.
        boolean removed = records.removeIf(existing -> existing.dimId().equals(dimId));
        if (removed) {
            setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Records are written in list order, which load keeps.
        ListTag list = new ListTag();
        for (DimensionRecord record : records) {
            list.add(record.toTag(registries));
        }
        tag.put(KEY_RECORDS, list);
        return tag;
    }

    public static JppSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        JppSavedData data = new JppSavedData();
        // Data with no Records list loads as empty rather than failing.
        if (tag.contains(KEY_RECORDS, Tag.TAG_LIST)) {
            ListTag list = tag.getList(KEY_RECORDS, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                DimensionRecord record;
                try {
                    record = DimensionRecord.fromTag(list.getCompound(i), registries);
                } catch (RuntimeException refused) {
                    // Skip the bad entry so one corrupt record does not lose all the others.
                    JustPlatformPlacer.LOGGER.warn("JPP dimension record #{} threw while being read and was skipped: {}", i, refused);
                    // Skipped entries are not kept, so the next write of this data stores only the
                    // records that loaded.
                    continue;
                }
                if (record == null) {
                    JustPlatformPlacer.LOGGER.warn("JPP dimension record #{} is unreadable and was skipped", i);
                    continue;
                }
                data.records.add(record);
            }
        }
        return data;
    }
}
