/*
 * Boots a game from a temporary config, sends placer setting updates to the server and checks the
 * screen text after each one.
 */
package dev.melnerel.jpp.network;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.Scene;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server clamps a placer's settings to its config and refuses values that name nothing. */
class PlacerSettingsBranchesTest {
    private static final BlockPos PLACER = new BlockPos(0, -55, 0);

    @TempDir
    Path dir;

    @Test
    void settingsAreClampedOrRefused() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Limits repeat X to 7 and each offset component to 4, the bounds the assertions below
        // expect.
        Files.writeString(dir.resolve("config/justplatformplacer-startup.toml"), "[placement]\nmaxRepeatX = 7\noriginOffsetLimit = 4\n");
        Game game = Game.boot(dir);
        Scene.play(game, Scene.PLACER);
        // Expected: repeat X 999999 clamps to 7, repeat Z 0 rises to 1, and offset (100, -100, 3)
        // becomes (4, -4, 3).
        PacketDistributor.sendToServer(new JppPayloads.UpdatePlacerSettings(PLACER, 1, 1, 999999, 0, new BlockPos(100, -100, 3), 1));
        String out = game.run("screen");
        for (String part : new String[] {"[Mode: Clear]", "[Blocks: Mimic]", "[Facing: East]", "[Repeat X: 7]", "[Repeat Z: 1]",
                "[Offset X: 4]", "[Offset Y: -4]", "[Offset Z: 3]"}) {
            assertTrue(out.contains(part), part + " in " + out);
        }
        // Each row puts one mode, blocks or facing value out of range (3, 2, 4, then -1); the
        // whole update is refused, so Repeat X stays 7 though 1 is sent.
        for (int[] bad : new int[][] {{3, 0, 0}, {0, 2, 0}, {0, 0, 4}, {-1, 0, 0}}) {
            PacketDistributor.sendToServer(new JppPayloads.UpdatePlacerSettings(PLACER, bad[0], bad[1], 1, 1, BlockPos.ZERO, bad[2]));
            out = game.run("screen");
            assertTrue(out.contains("[Dev] Invalid value") && out.contains("[Repeat X: 7]"), out);
        }
        // Mode 2 with blocks 0 is refused as a pair.
        PacketDistributor.sendToServer(new JppPayloads.UpdatePlacerSettings(PLACER, 2, 0, 1, 1, BlockPos.ZERO, 0));
        out = game.run("screen");
        assertTrue(out.contains("[Dev] Dimension mode needs Mimic blocks") && out.contains("[Repeat X: 7]"), out);
        game.quit();
    }
}
