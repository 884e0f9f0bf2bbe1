// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.WorldOptions;

/** The world-wide settings kept in {@code level.dat}. */
public interface WorldData {
    WorldOptions worldGenOptions();

    GameType getGameType();

    void setGameType(GameType gameType);

    boolean isAllowCommands();

    GameRules getGameRules();

    Difficulty getDifficulty();

    boolean isDifficultyLocked();

    ServerLevelData overworldData();
}
