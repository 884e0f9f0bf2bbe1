/*
 * Supplies the per-level data a JPP dimension runs on. Clock, weather, spawn, wandering trader
 * state, scheduled events and world border live in this object's fields. Game type, game rules,
 * difficulty and command permission are read through to the server's world data. The constructor
 * seeds the clock and weather from the DimensionConfig, and attach must run once the ServerLevel
 * exists, so that a stored runtime tag overwrites those fields before the border is applied.
 * Saving goes through the inner RuntimeData, which reads the outer fields at save time, so restore
 * and save use the same keys and must change together.
 */
package dev.melnerel.jpp.dimension;

import com.mojang.serialization.Dynamic;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.level.timers.TimerCallbacks;
import net.minecraft.world.level.timers.TimerQueue;

/**
 * The {@link ServerLevelData} behind a JPP dimension. The clock, weather,
 * spawn, scheduled events, trader data and world border live in our own per
 * level {@link SavedData}; game type, game rules, difficulty and command
 * permission come from the server's world data.
 */
public final class JppLevelData implements ServerLevelData {
    private final MinecraftServer server;
    private final String levelName;
    private final DimensionConfig config;

    /**
     * Read once from the config's time mode; when set, getDayTime reports pinnedDayTime whatever
     * setDayTime stored.
     */
    private final boolean frozenTime;
    private final long pinnedDayTime;

    /**
     * restore replaces this queue with a new instance, so a reference taken before attach no
     * longer sees events added afterwards.
     */
    private TimerQueue<MinecraftServer> scheduledEvents = new TimerQueue<>(TimerCallbacks.SERVER_CALLBACKS);

    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;
    private long gameTime;
    private long dayTime;

    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int thunderTime;
    private int clearWeatherTime;

    private int wanderingTraderSpawnDelay;
    private int wanderingTraderSpawnChance;
    private UUID wanderingTraderId;

    private WorldBorder.Settings worldBorder = WorldBorder.DEFAULT_SETTINGS;

    private boolean initialized;
    /**
     * These are the starting values until restore runs; a saved tag without these keys reads both
     * back as 0.
     */
    private float dayTimeFraction = 1.0f;
    private float dayTimePerTick = 0.0f;

    public JppLevelData(MinecraftServer server, String levelName, DimensionConfig config) {
        this.server = server;
        this.levelName = levelName;
        this.config = config;
        this.frozenTime = config.timeMode().isFrozen();
        this.pinnedDayTime = config.timeMode().initialDayTime();
        this.dayTime = this.pinnedDayTime;
        this.raining = false;
        this.thundering = false;
        this.rainTime = 0;
        this.thunderTime = 0;
        // With alwaysClear the stored clear time starts at Integer.MAX_VALUE, and
        // getClearWeatherTime reports that value regardless of later setClearWeatherTime calls.
        this.clearWeatherTime = config.alwaysClear() ? Integer.MAX_VALUE : 0;
    }

    /** Restores the saved runtime state of the level, if any, and applies the world border. */
    void attach(ServerLevel level) {
        // computeIfAbsent only runs the load lambda when a jpp_level_runtime entry exists on disk.
        // That lambda copies the tag into this object's fields via restore, then returns a fresh
        // RuntimeData that becomes the storage entry saving those fields again. With no entry, the
        // fields keep their constructor values.
        level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<RuntimeData>(
                        () -> new RuntimeData(level),
                        (tag, registries) -> {
                            restore(tag);
                            return new RuntimeData(level);
                        }),
                "jpp_level_runtime");
        // Runs after the restore above, so a saved border rather than the default is pushed to the
        // level's live border.
        level.getWorldBorder().applySettings(worldBorder);
    }

    private void restore(CompoundTag tag) {
        // getInt returns 0 for a missing key, so a tag without Version also fails this check and
        // the load throws.
        int version = tag.getInt("Version");
        if (version != 1) {
            throw new IllegalStateException("Unsupported JPP level runtime version");
        }
        spawnPos = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
        spawnAngle = tag.getFloat("SpawnAngle");
        gameTime = tag.getLong("GameTime");
        dayTime = tag.getLong("DayTime");
        raining = tag.getBoolean("Raining");
        thundering = tag.getBoolean("Thundering");
        rainTime = tag.getInt("RainTime");
        thunderTime = tag.getInt("ThunderTime");
        clearWeatherTime = tag.getInt("ClearWeatherTime");
        wanderingTraderSpawnDelay = tag.getInt("TraderDelay");
        wanderingTraderSpawnChance = tag.getInt("TraderChance");
        // TraderId is only written when non-null, so its absence restores null.
        wanderingTraderId = tag.hasUUID("TraderId") ? tag.getUUID("TraderId") : null;
        initialized = tag.getBoolean("Initialized");
        dayTimeFraction = tag.getFloat("DayTimeFraction");
        dayTimePerTick = tag.getFloat("DayTimePerTick");
        // Fields absent from the Border compound take their values from
        // WorldBorder.DEFAULT_SETTINGS.
        worldBorder = WorldBorder.Settings.read(
                new Dynamic<>(NbtOps.INSTANCE, tag.getCompound("Border")),
                WorldBorder.DEFAULT_SETTINGS);
        // Each compound in ScheduledEvents is wrapped as a Dynamic for the TimerQueue constructor
        // to decode with the server callbacks.
        scheduledEvents = new TimerQueue<>(
                TimerCallbacks.SERVER_CALLBACKS,
                tag.getList("ScheduledEvents", Tag.TAG_COMPOUND).stream()
                        .map(entry -> new Dynamic<Tag>(NbtOps.INSTANCE, entry)));
    }

    /**
     * Storage handle for the runtime fields; beyond the level it holds no state and reads the
     * enclosing JppLevelData's fields whenever it saves.
     */
    private final class RuntimeData extends SavedData {
        private final ServerLevel level;

        private RuntimeData(ServerLevel level) {
            this.level = level;
        }

        @Override
        public boolean isDirty() {
            // Reporting dirty every time makes the level storage write this tag on each save, so
            // the setters in this class never need to mark anything.
            return true;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putInt("Version", 1);
            tag.putInt("SpawnX", spawnPos.getX());
            tag.putInt("SpawnY", spawnPos.getY());
            tag.putInt("SpawnZ", spawnPos.getZ());
            tag.putFloat("SpawnAngle", spawnAngle);
            tag.putLong("GameTime", gameTime);
            tag.putLong("DayTime", dayTime);
            tag.putBoolean("Raining", raining);
            tag.putBoolean("Thundering", thundering);
            tag.putInt("RainTime", rainTime);
            tag.putInt("ThunderTime", thunderTime);
            tag.putInt("ClearWeatherTime", clearWeatherTime);
            tag.putInt("TraderDelay", wanderingTraderSpawnDelay);
            tag.putInt("TraderChance", wanderingTraderSpawnChance);
            if (wanderingTraderId != null) {
                tag.putUUID("TraderId", wanderingTraderId);
            }
            tag.putBoolean("Initialized", initialized);
            tag.putFloat("DayTimeFraction", dayTimeFraction);
            tag.putFloat("DayTimePerTick", dayTimePerTick);
            CompoundTag border = new CompoundTag();
            // Writes the level's current border rather than the worldBorder field, so changes made
            // on the live border are what persist; the field itself is only refreshed by the next
            // restore.
            level.getWorldBorder().createSettings().write(border);
            tag.put("Border", border);
            tag.put("ScheduledEvents", scheduledEvents.store());
            return tag;
        }
    }

    public DimensionConfig config() {
        return config;
    }

    @Override
    public String getLevelName() {
        return levelName;
    }

    @Override
    public BlockPos getSpawnPos() {
        return spawnPos;
    }

    @Override
    public float getSpawnAngle() {
        return spawnAngle;
    }

    @Override
    public void setSpawn(BlockPos pos, float angle) {
        this.spawnPos = pos;
        this.spawnAngle = angle;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        // setDayTime still updates dayTime while frozen, so that value is kept and saved but not
        // reported.
        return frozenTime ? pinnedDayTime : dayTime;
    }

    @Override
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public boolean isThundering() {
        // alwaysClear masks both getter and setter, so the stored flags stay false and a restored
        // true is hidden as well.
        return !config.alwaysClear() && thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = !config.alwaysClear() && thundering;
    }

    @Override
    public boolean isRaining() {
        return !config.alwaysClear() && raining;
    }

    @Override
    public void setRaining(boolean raining) {
        this.raining = !config.alwaysClear() && raining;
    }

    @Override
    public int getRainTime() {
        return rainTime;
    }

    @Override
    public void setRainTime(int rainTime) {
        this.rainTime = rainTime;
    }

    @Override
    public int getThunderTime() {
        return thunderTime;
    }

    @Override
    public void setThunderTime(int thunderTime) {
        this.thunderTime = thunderTime;
    }

    @Override
    public int getClearWeatherTime() {
        return config.alwaysClear() ? Integer.MAX_VALUE : clearWeatherTime;
    }

    @Override
    public void setClearWeatherTime(int time) {
        this.clearWeatherTime = time;
    }

    @Override
    public int getWanderingTraderSpawnDelay() {
        return wanderingTraderSpawnDelay;
    }

    @Override
    public void setWanderingTraderSpawnDelay(int delay) {
        this.wanderingTraderSpawnDelay = delay;
    }

    @Override
    public int getWanderingTraderSpawnChance() {
        return wanderingTraderSpawnChance;
    }

    @Override
    public void setWanderingTraderSpawnChance(int chance) {
        this.wanderingTraderSpawnChance = chance;
    }

    @Override
    public UUID getWanderingTraderId() {
        return wanderingTraderId;
    }

    @Override
    public void setWanderingTraderId(UUID id) {
        this.wanderingTraderId = id;
    }

    @Override
    public GameType getGameType() {
        // Delegated to the server's world data, so changing the game type here changes it for
        // every level using that data.
        return server.getWorldData().getGameType();
    }

    @Override
    public void setGameType(GameType gameType) {
        server.getWorldData().setGameType(gameType);
    }

    @Override
    public WorldBorder.Settings getWorldBorder() {
        return worldBorder;
    }

    @Override
    public void setWorldBorder(WorldBorder.Settings worldBorder) {
        this.worldBorder = worldBorder;
    }

    @Override
    public boolean isHardcore() {
        // Fixed at false rather than read from the server's world data.
        return false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public boolean isAllowCommands() {
        return server.getWorldData().isAllowCommands();
    }

    @Override
    public GameRules getGameRules() {
        return server.getWorldData().getGameRules();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getWorldData().getDifficulty();
    }

    @Override
    public boolean isDifficultyLocked() {
        return server.getWorldData().isDifficultyLocked();
    }

    @Override
    public TimerQueue<MinecraftServer> getScheduledEvents() {
        return scheduledEvents;
    }

    @Override
    public float getDayTimeFraction() {
        return dayTimeFraction;
    }

    @Override
    public float getDayTimePerTick() {
        return dayTimePerTick;
    }

    @Override
    public void setDayTimeFraction(float dayTimeFraction) {
        this.dayTimeFraction = dayTimeFraction;
    }

    @Override
    public void setDayTimePerTick(float dayTimePerTick) {
        this.dayTimePerTick = dayTimePerTick;
    }
}
