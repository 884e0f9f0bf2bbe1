// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.timers.TimerQueue;

/** The time, weather, spawn and rules of a server level. */
public interface ServerLevelData {
    /**
     * The game's interface gets its spawn, time, weather and rule members from parent level-data
     * interfaces, but this stub declares them itself and extends nothing.
     */
    String getLevelName();

    BlockPos getSpawnPos();

    float getSpawnAngle();

    void setSpawn(BlockPos pos, float angle);

    long getGameTime();

    long getDayTime();

    void setDayTime(long dayTime);

    void setGameTime(long time);

    boolean isThundering();

    void setThundering(boolean thundering);

    boolean isRaining();

    void setRaining(boolean raining);

    int getRainTime();

    void setRainTime(int rainTime);

    int getThunderTime();

    void setThunderTime(int thunderTime);

    int getClearWeatherTime();

    void setClearWeatherTime(int time);

    int getWanderingTraderSpawnDelay();

    void setWanderingTraderSpawnDelay(int delay);

    int getWanderingTraderSpawnChance();

    void setWanderingTraderSpawnChance(int chance);

    UUID getWanderingTraderId();

    void setWanderingTraderId(UUID id);

    GameType getGameType();

    void setGameType(GameType gameType);

    WorldBorder.Settings getWorldBorder();

    void setWorldBorder(WorldBorder.Settings worldBorder);

    boolean isHardcore();

    boolean isInitialized();

    void setInitialized(boolean initialized);

    boolean isAllowCommands();

    GameRules getGameRules();

    Difficulty getDifficulty();

    boolean isDifficultyLocked();

    TimerQueue<MinecraftServer> getScheduledEvents();

    float getDayTimeFraction();

    float getDayTimePerTick();

    void setDayTimeFraction(float dayTimeFraction);

    void setDayTimePerTick(float dayTimePerTick);
}
