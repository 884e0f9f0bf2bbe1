/*
 * Checks that a placer draws blocks from AE2 storage, both directly and through a wireless access
 * point, and from Refined Storage. It also checks that a private dimension is listed for its
 * creator's teammates and not for other players. Each test builds its world with commands and
 * asserts on the text those commands return. bindAndStart drives the configurator and a new placer
 * each time.
 */
package dev.melnerel.jpp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatJobsTest {
    @TempDir
    Path dir;

    /** Everything the commands give back, in one text. */
    private static String run(Game game, String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            out.append(game.run(command)).append('\n');
        }
        return out.toString();
    }

    /** A new configurator copies the two blocks at y -61, binds {@code source}, hands both to a new placer and starts it. */
    private static String bindAndStart(Game game, String placer, String source) {
        return run(game, "give justplatformplacer:configurator", "use 1 -61 1", "use 2 -61 1 sneak", "use",
                "use " + source + " sneak", "use", "setblock " + placer + " justplatformplacer:platform_placer",
                "use " + placer, "give minecraft:dirt", "use " + placer, "click Start", "tick 20");
    }

    @Test
    void placerDrawsFromAnMeStorageDirectlyAndThroughAWirelessAccessPoint() {
        Game game = Game.boot(dir);
        // The drive gets 3 stone, and each placer's region needs 2.
        run(game, "setblock 1 -61 1 minecraft:stone", "setblock 2 -61 1 minecraft:stone", "setblock 3 -60 3 ae2:drive",
                "setblock 4 -60 3 ae2:wireless_access_point", "put minecraft:stone 3 3 -60 3");
        // The copy lands one block below the placer, at y -56. Taking 2 stone leaves 1 in the
        // drive.
        String direct = bindAndStart(game, "0 -55 3", "3 -60 3");
        assertTrue(direct.contains("[Dev] Added source at 3, -60, 3") && direct.contains("3, -60, 3 ME Network"), direct);
        assertTrue(run(game, "block 0 -56 3", "block 1 -56 3").matches("(?s).*0, -56, 3 = minecraft:stone.*1, -56, 3 = minecraft:stone.*"));
        assertTrue(game.run("use 3 -60 3").contains("ME storage holds 1 minecraft:stone"));

        // The access point reaches the same drive. With 1 stone there and 2 needed, nothing is
        // placed, so 0,-56,-3 stays air.
        String wireless = bindAndStart(game, "0 -55 -3", "4 -60 3");
        assertTrue(wireless.contains("4, -60, 3 ME Network"), wireless);
        assertTrue(wireless.contains("[Dev] Missing 1 kinds of blocks") && wireless.contains("[Dev] Missing 1 Stone"), wireless);
        assertTrue(game.run("block 0 -56 -3").endsWith("= minecraft:air"));
        // One more stone brings the drive to 2. The restarted job takes both and empties it.
        String refilled = run(game, "put minecraft:stone 1 3 -60 3", "click Start", "tick 20", "block 1 -56 -3", "use 3 -60 3");
        assertTrue(refilled.contains("1, -56, -3 = minecraft:stone") && refilled.contains("ME storage holds nothing"), refilled);
        game.quit();
    }

    @Test
    void placerDrawsFromARefinedStorageNetwork() {
        Game game = Game.boot(dir);
        // The storage holds 1 stone and 3 planks. The first build takes one of each, leaving 2
        // planks.
        run(game, "setblock 1 -61 1 minecraft:stone", "setblock 2 -61 1 minecraft:oak_planks", "setblock 3 -60 5 refinedstorage:storage",
                "put minecraft:stone 1 3 -60 5", "put minecraft:oak_planks 3 3 -60 5");
        String enough = bindAndStart(game, "0 -55 3", "3 -60 5");
        assertTrue(enough.contains("[Dev] Added source at 3, -60, 5") && enough.contains("3, -60, 5 Refined Storage"), enough);
        assertFalse(enough.contains("Missing"), enough);
        assertTrue(game.run("use 3 -60 5").contains("RS storage holds 2 minecraft:oak_planks"));

        // With no stone left, the build reports the missing stone. Even the cell the planks would
        // fill, 1,-56,-3, stays air.
        String lacking = bindAndStart(game, "0 -55 -3", "3 -60 5");
        assertTrue(lacking.contains("[Dev] Missing 1 Stone"), lacking);
        assertTrue(game.run("block 1 -56 -3").endsWith("= minecraft:air"));
        game.quit();
    }

    @Test
    void teammatesSeeAPrivateDimensionAndOthersDoNot() {
        Game game = Game.boot(dir);
        String opened = run(game, "setblock 1 -61 1 minecraft:stone", "setblock 2 -61 1 minecraft:stone", "login Tess",
                "give justplatformplacer:configurator", "use 1 -61 1", "use 2 -61 1 sneak",
                "setblock 0 -55 3 justplatformplacer:platform_placer", "use 0 -55 3", "give minecraft:dirt", "use 0 -55 3",
                "click Dimensions", "click Create", "click Name", "type tessbase", "click Create");
        assertTrue(opened.contains("tessbase Private"), opened);
        // Theo joins Tess's team crew, and Otto joins no team.
        run(game, "login Theo", "login Otto", "team Tess crew", "team Theo crew");
        for (String player : new String[] {"Theo", "Otto"}) {
            String list = run(game, "login " + player, "give minecraft:dirt", "use 0 -55 3", "click Dimensions");
            assertTrue(list.contains("Dimensions (DimensionScreen)"), list);
            // The check holds both ways: Theo must see tessbase and Otto must not.
            assertTrue(list.contains("tessbase") == player.equals("Theo"), list);
        }
        game.quit();
    }
}
