/*
 * Checks blueprint export and import by playing a booted game. One placer's region is exported as
 * clipboard JSON, imported into a second placer, and then both placers build it. The second test
 * feeds the Import screen text that is refused, is not valid JSON, or is too big to send. Each
 * test boots its own world in the temporary directory.
 */
package dev.melnerel.jpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlueprintJobsTest {
    @TempDir
    Path dir;

    /**
     * The failure message pairs the line with its output, so the broken step is named.
     */
    private static void play(Game game, String... lines) {
        for (String line : lines) {
            String out = game.run(line);
            assertFalse(out.contains("error:"), line + " -> " + out);
        }
    }

    /**
     * Uses the block at 2,-61,z with the placer in hand, so later "use 2 -60 z" lines open that
     * placer.
     */
    private static Game withPlacerAt(Path dir, int z) {
        Game game = Game.boot(dir);
        play(game, "give justplatformplacer:platform_placer", "use 2 -61 " + z, "give stone 0");
        return game;
    }

    @Test
    void exportedRegionImportedIntoASecondPlacerPlacesTheSameBlocks() {
        Game game = withPlacerAt(dir, 0);
        // Five blocks go into the 2x2x2 box from -2,-60,2 to -1,-59,3, and three cells stay air. A
        // second placer goes at 2,-60,-3. The configurator's two corner clicks then hand the box
        // to the first placer only.
        play(game, "setblock -2 -60 2 stone", "setblock -1 -60 2 dirt", "setblock -2 -60 3 glass",
                "setblock -1 -59 2 glass", "setblock -1 -59 3 oak_planks",
                "give justplatformplacer:platform_placer", "use 2 -61 -3",
                "give justplatformplacer:configurator", "use -2 -60 2", "use -1 -59 3 sneak", "use 2 -60 0", "give stone 0");
        for (int z : new int[] {0, -3}) {
            play(game, "setblock 1 -60 " + z + " chest");
            for (String item : new String[] {"stone", "dirt", "glass", "oak_planks"}) {
                play(game, "put " + item + " 4 1 -60 " + z);
            }
        }
        assertTrue(game.run("use 2 -60 0").contains("Region size: 2x2x2"));
        assertTrue(game.run("click Export").contains("[Dev] Blueprint jpp_2_-60_0 copied to clipboard"));
        assertTrue(game.client().keyboardHandler.getClipboard().contains("\"name\": \"jpp_2_-60_0\""));
        play(game, "key escape");

        // The second placer still has its 1x1x1 region. The first Import click opens the text box,
        // paste fills it from the clipboard, and the second click submits it.
        assertTrue(game.run("use 2 -60 -3").contains("Region size: 1x1x1"));
        play(game, "click Import", "key paste");
        assertTrue(game.run("click Import").contains("[Dev] Imported blueprint jpp_2_-60_0"));
        assertTrue(game.run("key escape").contains("Region size: 2x2x2"));
        play(game, "click Start", "tick 5", "key escape", "use 2 -60 0", "click Start", "tick 5");

        Level level = game.server().overworld();
        int placed = 0;
        // The first placer's copy starts at 2,-61,0 and the second's at 2,-61,-3. Every cell of
        // the two copies must agree, air included. Each non-air source cell must match the first
        // copy, and the five source blocks give placed == 5.
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                for (int z = 0; z < 2; z++) {
                    BlockState source = level.getBlockState(new BlockPos(-2 + x, -60 + y, 2 + z));
                    BlockState first = level.getBlockState(new BlockPos(2 + x, -61 + y, z));
                    assertEquals(first, level.getBlockState(new BlockPos(2 + x, -61 + y, -3 + z)));
                    if (!source.isAir()) {
                        assertEquals(source, first);
                        placed++;
                    }
                }
            }
        }
        assertEquals(5, placed);
        game.quit();
    }

    @Test
    void importScreenShowsTheRefusalAndKeepsOversizedTextFromTheWire() {
        Game game = withPlacerAt(dir, 0);
        // endpos X:1 asks for a 2-block row, but statelist holds only one index.
        play(game, "use 2 -60 0", "click Import", "type {\"name\":\"t\",\"statePosArrayList\":\"{startpos:{X:0,Y:0,Z:0},"
                + "endpos:{X:1,Y:0,Z:0},blockstatemap:[{Name:\\\"stone\\\"}],statelist:[I;0]}\"}");
        String refused = game.run("click Import");
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of occurrences: the refusal must appear exactly once.
        assertEquals(1, refused.split("Blueprint has 1 blocks, expected 2", -1).length - 1, refused);
        assertTrue(refused.contains("[Dev] Import failed: Blueprint has 1 blocks, expected 2"));
        assertTrue(game.run("screen").contains("\n  Blueprint has 1 blocks, expected 2"));

        // 32767 ASCII letters make 32767 bytes, which is within the limit, so the text is sent and
        // fails only as JSON.
        play(game, "key escape", "click Import", "type " + "a".repeat(32767));
        assertTrue(game.run("click Import").contains("[Dev] Import failed: Invalid blueprint JSON"));
        // Each é is two UTF-8 bytes, so 16384 of them make 32768, one over the limit. The refusal
        // shows on the screen and no [Dev] line appears.
        play(game, "key escape", "click Import", "type " + "é".repeat(16384));
        assertFalse(game.run("click Import").contains("[Dev]"));
        assertTrue(game.run("screen").contains("Blueprint is too big to send: 32768 bytes (max 32767)"));
        assertTrue(game.run("key escape").contains("Region size: 1x1x1"));
        game.quit();
    }
}
