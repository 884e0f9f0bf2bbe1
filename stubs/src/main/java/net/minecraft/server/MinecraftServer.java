// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The game server of one world folder: a flat overworld, the registries the data packs on the classpath give
 * (dimension types, biomes), the players, and the ticks.
 */
public class MinecraftServer {
    public static final ResourceKey<DimensionType> OVERWORLD_TYPE = ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains"));

    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /**
     * Tasks run at once on the calling thread in this stub, unlike Minecraft's server, which
     * queues them for its own thread.
     */
    public final Executor executor = Runnable::run;
    public final LevelStorageSource.LevelStorageAccess storageSource;

    private final Path worldFolder;
    private final RegistryAccess registryAccess;
    private final PrimaryLevelData worldData;
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.storageSource = new LevelStorageSource.LevelStorageAccess(worldFolder);
        this.registryAccess = loadRegistries();
        Path levelDat = worldFolder.resolve("level.dat");
        try {
            this.worldData = Files.isRegularFile(levelDat) ? PrimaryLevelData.load(NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap()).getCompound("Data"))
                    : new PrimaryLevelData(0L);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** The dimension types and biomes of the data packs, beside the overworld's and plains. */
    private static RegistryAccess loadRegistries() {
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        dimensionTypes.register(OVERWORLD_TYPE, new DimensionType(OptionalLong.empty(), -64, 384, ResourceLocation.withDefaultNamespace("overworld")));
        ResourceManager.listJson("data", "dimension_type").forEach((id, text) -> {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            OptionalLong fixedTime = json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty();
            dimensionTypes.register(ResourceKey.create(Registries.DIMENSION_TYPE, id), new DimensionType(fixedTime,
                    json.get("min_y").getAsInt(), json.get("height").getAsInt(), ResourceLocation.parse(json.get("effects").getAsString())));
        });
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        biomes.register(PLAINS, new Biome(true));
        ResourceManager.listJson("data", "worldgen/biome").forEach((id, text) -> biomes.register(ResourceKey.create(Registries.BIOME, id),
                new Biome(JsonParser.parseString(text).getAsJsonObject().get("has_precipitation").getAsBoolean())));
        // Only these two registries exist here, where Minecraft's server holds every built-in and
        // data-pack registry.
        return new RegistryAccess.ImmutableRegistryAccess(List.<Registry<?>>of(dimensionTypes, biomes));
    }

    /** Makes the overworld and tells the mods the server has started. */
    public void start() {
        Registry<DimensionType> types = registryAccess.registryOrThrow(Registries.DIMENSION_TYPE);
        FlatLevelSource generator = new FlatLevelSource(registryAccess.lookupOrThrow(Registries.BIOME).getOrThrow(PLAINS));
        // Only the overworld is made in this stub; Minecraft makes a level for each dimension of
        // the world.
        ServerLevel overworld = new ServerLevel(this, executor, storageSource, worldData, Level.OVERWORLD,
                new LevelStem(types.getHolder(OVERWORLD_TYPE).orElseThrow(), generator), NO_PROGRESS, false, 0L, List.of(), true, null);
        if (!worldData.isInitialized()) {
            // The spawn is fixed at x 0, z 0 on the generator's surface here, where Minecraft
            // searches for a suitable spawn position.
            worldData.setSpawn(new BlockPos(0, generator.surfaceY(overworld), 0), 0);
            worldData.setInitialized(true);
        }
        levels.put(Level.OVERWORLD, overworld);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        // NeoForge also posts ServerAboutToStartEvent and ServerStartingEvent before this one;
        // this stub posts only ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    private static final ChunkProgressListener NO_PROGRESS = new ChunkProgressListener() {
        @Override
        public void updateSpawnPos(ChunkPos center) {
        }

        @Override
        public void onStatusChange(ChunkPos pos, @Nullable ChunkStatus status) {
        }

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    /** One game tick: every level, then {@link ServerTickEvent.Post}. */
    public void tickServer() {
        List.copyOf(levels.values()).forEach(ServerLevel::tick);
        // This stub posts only ServerTickEvent.Post and never autosaves; Minecraft also posts
        // ServerTickEvent.Pre before the levels tick and saves on an interval.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Saves every level and the world settings. */
    public void saveEverything() {
        levels.values().forEach(level -> level.save(null, true, false));
        net.minecraft.nbt.CompoundTag root = new net.minecraft.nbt.CompoundTag();
        root.put("Data", worldData.save());
        try {
            Files.createDirectories(worldFolder);
            NbtIo.writeCompressed(root, worldFolder.resolve("level.dat"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Tells the mods, saves, unloads the levels and tells the mods it has stopped. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveEverything();
        for (ServerLevel level : List.copyOf(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
            try {
                level.close();
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PrimaryLevelData getWorldData() {
        return worldData;
    }

    public Path getWorldPath(LevelResource resource) {
        return storageSource.getLevelPath(resource);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    @Nullable
    public GameProfileCache getProfileCache() {
        return profileCache;
    }
}
