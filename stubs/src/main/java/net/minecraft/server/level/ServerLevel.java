// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.RandomSequences;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/** A level on the server: its chunks and data live under its folder of the world. */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /**
     * Holds a level's players and entities in plain lists and keeps time and weather in the level
     * data; unlike the game, nothing here runs by itself, so callers must drive it through tick
     * and save.
     */
    public boolean noSave;

    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final LevelStem stem;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Entity> entities = new ArrayList<>();
    private final long seed;

    public ServerLevel(MinecraftServer server, Executor executor, LevelStorageSource.LevelStorageAccess storage, ServerLevelData levelData,
            ResourceKey<Level> dimension, LevelStem stem, ChunkProgressListener progress, boolean debug, long seed,
            List<CustomSpawner> spawners, boolean tickTime, @Nullable RandomSequences randomSequences) {
        // The executor, progress listener, debug flag, spawners, tickTime flag and random
        // sequences are ignored here, while the game uses them for chunk loading, mob spawning and
        // ticking.
        super(dimension, stem.type(), false);
        this.server = server;
        this.levelData = levelData;
        this.stem = stem;
        this.seed = seed;
        Path folder = DimensionType.getStorageFolder(dimension, storage.getLevelPath(LevelResource.ROOT));
        this.chunkSource = new ServerChunkCache(this, stem.generator(), folder.resolve("region"));
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public LevelStem stem() {
        return stem;
    }

    public ServerLevelData getLevelData() {
        return levelData;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public long getSeed() {
        return seed;
    }

    @Override
    public long getGameTime() {
        return levelData.getGameTime();
    }

    @Override
    public long getDayTime() {
        return levelData.getDayTime();
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    public boolean isRaining() {
        return levelData.isRaining();
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        levelData.setClearWeatherTime(clearTime);
        levelData.setRainTime(weatherTime);
        levelData.setThunderTime(weatherTime);
        levelData.setRaining(raining);
        levelData.setThundering(thundering);
    }

    public BlockPos getSharedSpawnPos() {
        return levelData.getSpawnPos();
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        // The player and spawn protection are ignored here, and the world border is measured from
        // 0,0 rather than from its centre, unlike the game.
        return Math.abs(pos.getX()) < getWorldBorder().getSize() / 2 && Math.abs(pos.getZ()) < getWorldBorder().getSize() / 2;
    }

    /** Advances time by one tick and runs the tickers of the loaded block entities. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        // Unlike the game, entities and weather are never ticked, and the day clock stops for a
        // fixed-time dimension rather than following the daylight game rule.
        levelData.setGameTime(levelData.getGameTime() + 1);
        if (dimensionType().fixedTime().isEmpty()) {
            levelData.setDayTime(levelData.getDayTime() + 1);
        }
        for (LevelChunk chunk : chunkSource.chunkMap.loadedChunks()) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                if (!blockEntity.isRemoved() && blockEntity.getBlockState().getBlock() instanceof EntityBlock block) {
                    BlockEntityTicker ticker = block.getTicker(this, blockEntity.getBlockState(), blockEntity.getType());
                    if (ticker != null) {
                        ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                    }
                }
            }
        }
        List.copyOf(players).forEach(chunkSource.chunkMap::move);
    }

    /** Adds a new entity unless a mod cancels its joining. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        // An entity whose UUID is already in the level is added again here, where the game refuses
        // it.
        entities.add(entity);
        return true;
    }

    /** A player arrives in this level. */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        chunkSource.chunkMap.move(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        chunkSource.chunkMap.removePlayer(player);
    }

    /** Writes changed chunks and saved data, unless saving is off for this level. */
    public void save(@Nullable ProgressListener progress, boolean flush, boolean skipSave) {
        if (noSave || skipSave) {
            return;
        }
        chunkSource.save(flush);
        dataStorage.save();
    }

    @Override
    public void close() throws IOException {
        // Only the player list is cleared; unlike the game, the chunk source is neither saved nor
        // closed.
        players.clear();
    }
}
