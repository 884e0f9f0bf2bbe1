/*
 * Plays tiled dimensions from the placer's Dimensions screen. Dev builds a region into a placer
 * with SETUP and creates dimensions from it. The tests then check listing, editing rights,
 * teleporting, return anchors, deletion, reloading after a restart, spawn rules and refusals.
 * "login" switches the played player, and "click 80 50" picks the dimension row at that screen
 * point.
 */
package dev.melnerel.jpp;

import static dev.melnerel.jpp.DimensionPlay.CREATE;
import static dev.melnerel.jpp.DimensionPlay.DEV_0;
import static dev.melnerel.jpp.DimensionPlay.SETUP;
import static dev.melnerel.jpp.DimensionPlay.cell;
import static dev.melnerel.jpp.DimensionPlay.in;
import static dev.melnerel.jpp.DimensionPlay.level;
import static dev.melnerel.jpp.DimensionPlay.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.client.main.Game;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tiled dimensions, played from the placer's Dimensions screen. */
class DimensionJobsTest {
    private static final String DEV_1 = "justplatformplacer:d_380df991f603_1";
    private static final String OVERWORLD = "minecraft:overworld";
    /** Where Dev stood when creating, so where the way back leads. */
    private static final Vec3 ORIGIN = new Vec3(0.5, -60, 0.5);

    @TempDir
    Path dir;

    @Test
    void listsOwnAndPublicDimensions() {
        Game game = Game.boot(dir);
        // The first create keeps the default visibility, Private. The second toggles Visibility
        // first, so it is Public.
        String dev = play(game, SETUP + CREATE + "click Create\nclick Visibility\nclick Create");
        assertTrue(dev.contains(DEV_0) && dev.contains(DEV_1));
        game.run("login Bob");
        String bob = play(game, "use 0 -60 3\nclick Dimensions");
        assertFalse(bob.contains(DEV_0));
        // Bob sees only the public dimension, with its settings row and Dev as its creator.
        assertTrue(bob.contains("d_380df991f603_1 Public\n  Normal Clear Off Off Dev\n  " + DEV_1));
        game.quit();
    }

    @Test
    void createsATiledDimensionWithItsAnchorAndRecord() {
        Game game = Game.boot(dir);
        String out = play(game, SETUP + "click Create\nclick Name\ntype Home\nclick Create");
        assertTrue(out.contains("[Dev] Created dimension " + DEV_0));
        assertTrue(out.contains("Home Private"));
        ServerLevel level = level(game, DEV_0);
        // The return anchor sits at 0,65,0.
        assertEquals("return_anchor", cell(level, 0, 65, 0));
        // These cells fit the 2x2x2 region repeating every 2 blocks along x and z. So 2,64,3 reads
        // as 0,64,1, the dirt above stone. 65 is above the two layers at 63 and 64, so it is air.
        assertEquals(List.of("stone", "oak_planks", "glass", "air", "dirt", "air"), List.of(cell(level, 0, 63, 1),
                cell(level, 1, 63, 1), cell(level, 0, 63, 0), cell(level, 1, 63, 0), cell(level, 2, 64, 3), cell(level, 2, 65, 3)));
        // The dimension record is written under the world's data folder.
        assertTrue(Files.isRegularFile(dir.resolve("saves/world/data/jpp_dimensions.dat")));
        game.quit();
    }

    @Test
    void onlyTheCreatorEditsADimension() {
        Game game = Game.boot(dir);
        play(game, SETUP + "click Create\nclick Name\ntype Home\nclick Visibility\nclick Create");
        game.run("login Bob");
        String bob = play(game, "use 0 -60 3\nclick Dimensions\nclick 80 50\nscreen");
        // Bob can select the public dimension, but Settings and Delete are disabled for him.
        assertTrue(bob.contains("[Settings] at 168,184 (disabled)") && bob.contains("[Delete] at 263,184 (disabled)"));
        game.run("login Dev");
        // Dev appends "s" to Home and toggles Time. Apply renames the dimension, and its day time
        // becomes 6000.
        String out = play(game, "click 80 50\nclick Settings\nclick Name\ntype s\nclick Time\nclick Apply");
        assertTrue(out.contains("[Dev] Updated dimension Homes"));
        assertTrue(out.contains("Homes Public\n  Day Clear Off Off Dev"));
        assertEquals(6000, level(game, DEV_0).getDayTime());
        game.quit();
    }

    @Test
    void teleportsIntoAListedDimension() {
        Game game = Game.boot(dir);
        String out = play(game, SETUP + CREATE + "click 80 50\nclick Teleport");
        assertTrue(out.contains("[Dev] Teleported to " + DEV_0));
        assertEquals(DEV_0, in(game));
        assertEquals(DEV_0, game.client().level.dimension().location().toString());
        Vec3 at = game.player().position();
        // The cast binds before the -1, so this reads the block under the player's feet. y is
        // positive here, so truncating equals flooring.
        assertNotEquals("air", cell(level(game, DEV_0), (int) Math.floor(at.x), (int) at.y - 1, (int) Math.floor(at.z)));
        game.quit();
    }

    @Test
    void theReturnAnchorLeadsBackOnlyInsideADimension() {
        Game game = Game.boot(dir);
        // Using the anchor at 0,65,0 inside the dimension sends Dev back to the overworld, at
        // ORIGIN.
        play(game, SETUP + CREATE + "click 80 50\nclick Teleport\nuse 0 65 0");
        assertEquals(OVERWORLD, in(game));
        assertEquals(ORIGIN, game.player().position());
        // An anchor placed in the overworld refuses to work.
        String out = play(game, "give justplatformplacer:return_anchor\nuse 1 -61 1\nuse 1 -60 1");
        assertTrue(out.contains("[Dev] This anchor only works inside a tiled dimension"));
        game.quit();
    }

    @Test
    void deletingMovesPlayersOutAndRemovesTheFolder() {
        Game game = Game.boot(dir);
        play(game, SETUP + "click Create\nclick Visibility\nclick Create");
        game.run("login Bob");
        play(game, "use 0 -60 3\nclick Dimensions\nclick 80 50\nclick Teleport");
        assertEquals(DEV_0, in(game));
        // Saving puts the dimension's folder on disk, so its removal can be checked.
        game.server().saveEverything();
        Path folder = dir.resolve("saves/world/dimensions/justplatformplacer/d_380df991f603_0");
        assertTrue(Files.isDirectory(folder));
        game.run("login Dev");
        // Delete only asks first; Confirm removes the level and its folder.
        assertTrue(play(game, "click 80 50\nclick Delete").contains("Delete dimension " + DEV_0 + "?"));
        assertTrue(game.run("click Confirm").contains("[Dev] Deleted dimension " + DEV_0));
        assertNull(level(game, DEV_0));
        assertFalse(Files.exists(folder));
        game.run("login Bob");
        // Bob, who was inside the dimension, ends up in the overworld.
        assertEquals(OVERWORLD, in(game));
        game.quit();
    }

    @Test
    void dimensionsComeBackAfterARestart() {
        Game game = Game.boot(dir);
        play(game, SETUP + CREATE + "click 80 50\nclick Teleport\nsetblock 4 66 4 minecraft:oak_planks");
        game.quit();
        Game again = Game.boot(dir);
        ServerLevel level = level(again, DEV_0);
        // 64,63,65 is far from the origin yet still stone, the region repeating. The planks set
        // before quitting and the anchor come back from disk.
        assertEquals(List.of("oak_planks", "return_anchor", "stone"),
                List.of(cell(level, 4, 66, 4), cell(level, 0, 65, 0), cell(level, 64, 63, 65)));
        assertTrue(play(again, "use 0 -60 3\nclick Dimensions\nclick 80 50\nclick Teleport").contains("Teleported to " + DEV_0));
        again.quit();
    }

    @Test
    void togglesRefuseNaturalSpawnsButNotSpawnEggs() {
        Game game = Game.boot(dir);
        // Monsters is toggled on at creation. The natural zombie spawns, the natural and
        // chunk-generation cows are refused, and the egg is used on 3,64,3.
        String out = play(game, SETUP + "click Create\nclick Monsters\nclick Create\nclick 80 50\nclick Teleport\n"
                + "spawn minecraft:zombie 3 66 3 natural\nspawn minecraft:cow 3 66 3 natural\n"
                + "spawn minecraft:cow 3 66 3 chunk_generation\ngive minecraft:cow_spawn_egg\nuse 3 64 3");
        assertTrue(out.contains("spawned minecraft:zombie at 3, 66, 3 (NATURAL)"));
        assertTrue(out.contains("refused spawn of minecraft:cow at 3, 66, 3 (NATURAL)"));
        assertTrue(out.contains("refused spawn of minecraft:cow at 3, 66, 3 (CHUNK_GENERATION)"));
        assertEquals(2, level(game, DEV_0).getAllEntities().size());
        game.quit();
    }

    @Test
    void theWayBackIsOfferedOnlyInsideADimension() {
        Game game = Game.boot(dir);
        assertFalse(play(game, SETUP + CREATE).contains("[Return]"));
        // A placer set up inside the dimension opens a Dimensions screen that offers Return.
        String out = play(game, "click 80 50\nclick Teleport\ngive justplatformplacer:platform_placer\nuse 1 63 1\n"
                + "give minecraft:stone\nuse 1 64 1\nclick Dimensions");
        assertTrue(out.contains("[Return] at 168,210"));
        assertTrue(game.run("click Return").contains("[Dev] Teleported to " + OVERWORLD));
        assertEquals(OVERWORLD, in(game));
        assertEquals(ORIGIN, game.player().position());
        game.quit();
    }

    @Test
    void refusalsWhenCreating() {
        Game game = Game.boot(dir);
        // This placer has no region, so Create reports an empty region.
        String empty = play(game, "give justplatformplacer:platform_placer\nuse 0 -61 3\ngive minecraft:stone\nuse 0 -60 3\n"
                + "click Dimensions\n" + CREATE);
        assertTrue(empty.contains("[Dev] The region is empty"));
        assertTrue(createFrom(game, "{Name:\\\"minecraft:chest\\\"}", "0").contains("[Dev] The region contains Chest, which cannot be placed"));
        assertTrue(createFrom(game, "{Name:\\\"justplatformplacer:mimic_block\\\"}", "0").contains("[Dev] The region contains dimension Mimic blocks"));
        // 16 cactus ages plus 16 sugar cane ages plus air make 33 distinct states, one over the
        // limit of 32. The indices 0 to 32 use each state once.
        String states = IntStream.range(0, 32).mapToObj(age -> "{Name:\\\"minecraft:" + (age < 16 ? "cactus" : "sugar_cane")
                + "\\\",Properties:{age:\\\"" + age % 16 + "\\\"}}").collect(Collectors.joining(",")) + ",{Name:\\\"air\\\"}";
        String indices = IntStream.range(0, 33).mapToObj(Integer::toString).collect(Collectors.joining(","));
        assertTrue(createFrom(game, states, indices).contains("[Dev] Region has 33 block states, mimic allows at most 32"));

        // From 20,-60,20 the placer is out of reach.
        String far = play(game, "tp 20 -60 20\n" + CREATE);
        assertTrue(far.contains("[Dev] Too far away\n[Dev] No Platform Placer at 0, -60, 3"));
        game.run("tp 0 -60 0");
        game.run("login Bob");
        // Bob breaks the placer, so Dev's Create finds another block at 0,-60,3.
        game.run("break 0 -60 3");
        game.run("login Dev");
        assertTrue(play(game, CREATE).contains("[Dev] That is not a Platform Placer\n[Dev] No Platform Placer at 0, -60, 3"));
        game.quit();
    }

    /** Imports a one-row blueprint of {@code palette} into the placer at 0,-60,3 and creates from it. */
    private static String createFrom(Game game, String palette, String indices) {
        // One cell per index: the row runs from X 0 to size - 1, so the blueprint's block count
        // equals the statelist length.
        int size = indices.split(",").length;
        // The two escapes close the open screens before the placer is reopened. The second Import
        // click submits the typed text.
        play(game, "key escape\nkey escape\nuse 0 -60 3\nclick Import\ntype {\"name\":\"t\",\"statePosArrayList\":\"{startpos:{X:0,Y:0,Z:0},endpos:{X:"
                + (size - 1) + ",Y:0,Z:0},blockstatemap:[" + palette + "],statelist:[I;" + indices + "]}\"}\nclick Import\nkey escape\nclick Dimensions");
        return play(game, CREATE);
    }
}
