// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.timers.TimerCallbacks;
import net.minecraft.world.level.timers.TimerQueue;

/** The overworld's level data and the world's settings, read from and written to {@code level.dat}. */
public class PrimaryLevelData implements ServerLevelData, WorldData {
    private final WorldOptions options;
    private final GameRules gameRules = new GameRules();
    private final TimerQueue<MinecraftServer> scheduledEvents = new TimerQueue<>(TimerCallbacks.SERVER_CALLBACKS);
    private GameType gameType = GameType.CREATIVE;
    private BlockPos spawnPos = BlockPos.ZERO;
    private float spawnAngle;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private int rainTime;
    private int thunderTime;
    private int clearWeatherTime;
    private boolean initialized;
    private WorldBorder.Settings worldBorder = WorldBorder.DEFAULT_SETTINGS;

    public PrimaryLevelData(long seed) {
        this.options = new WorldOptions(seed);
    }

    /**
     * Only the seed, game type, spawn position, times and weather flags are read; Minecraft also
     * reads the spawn angle, weather timers, border, game rules and more.
     */
    public static PrimaryLevelData load(CompoundTag tag) {
        PrimaryLevelData data = new PrimaryLevelData(tag.getLong("Seed"));
        data.gameType = GameType.values()[tag.getInt("GameType")];
        data.spawnPos = new BlockPos(tag.getInt("SpawnX"), tag.getInt("SpawnY"), tag.getInt("SpawnZ"));
        data.gameTime = tag.getLong("Time");
        data.dayTime = tag.getLong("DayTime");
        data.raining = tag.getBoolean("raining");
        data.thundering = tag.getBoolean("thundering");
        data.initialized = true;
        return data;
    }

    /**
     * The spawn angle, weather timers, border, game rules and initialized flag are not written,
     * unlike Minecraft's level.dat.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("Seed", options.seed());
        tag.putInt("GameType", gameType.ordinal());
        tag.putInt("SpawnX", spawnPos.getX());
        tag.putInt("SpawnY", spawnPos.getY());
        tag.putInt("SpawnZ", spawnPos.getZ());
        tag.putLong("Time", gameTime);
        tag.putLong("DayTime", dayTime);
        tag.putBoolean("raining", raining);
        tag.putBoolean("thundering", thundering);
        return tag;
    }

    @Override
    public WorldOptions worldGenOptions() {
        return options;
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public String getLevelName() {
        return "world";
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
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public boolean isThundering() {
        return thundering;
    }

    @Override
    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public boolean isRaining() {
        return raining;
    }

    @Override
    public void setRaining(boolean raining) {
        this.raining = raining;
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
        return clearWeatherTime;
    }

    @Override
    public void setClearWeatherTime(int time) {
        clearWeatherTime = time;
    }

    @Override
    public int getWanderingTraderSpawnDelay() {
        // The wandering trader values are fixed here, and their setters ignore what they are
        // given, whereas Minecraft stores them.
        return 0;
    }

    @Override
    public void setWanderingTraderSpawnDelay(int delay) {
    }

    @Override
    public int getWanderingTraderSpawnChance() {
        return 0;
    }

    @Override
    public void setWanderingTraderSpawnChance(int chance) {
    }

    @Override
    public UUID getWanderingTraderId() {
        return null;
    }

    @Override
    public void setWanderingTraderId(UUID id) {
    }

    @Override
    public GameType getGameType() {
        return gameType;
    }

    @Override
    public void setGameType(GameType gameType) {
        this.gameType = gameType;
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
        // Hardcore, difficulty, commands and the level name are fixed values here, while Minecraft
        // takes them from the world's settings.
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
        return true;
    }

    @Override
    public GameRules getGameRules() {
        return gameRules;
    }

    @Override
    public Difficulty getDifficulty() {
        return Difficulty.NORMAL;
    }

    @Override
    public boolean isDifficultyLocked() {
        return false;
    }

    @Override
    public TimerQueue<MinecraftServer> getScheduledEvents() {
        return scheduledEvents;
    }

    @Override
    public float getDayTimeFraction() {
        return 0;
    }

    @Override
    public float getDayTimePerTick() {
        return -1;
    }

    @Override
    public void setDayTimeFraction(float dayTimeFraction) {
    }

    @Override
    public void setDayTimePerTick(float dayTimePerTick) {
    }
}
