/*
 * Drives the configurator and the platform placer through typed game commands and checks the
 * printed chat, block and screen lines for each job. Each test boots a fresh game on its own
 * temporary directory, most of them through placer(), which plays the shared scene that copies a
 * two-block region, binds a chest and opens the placer's console. Later play calls carry on from
 * whatever state earlier calls left. Assertions go through has, which only checks that each
 * fragment appears somewhere in the output, so the order of lines and any extra lines are never
 * checked.
 */
package dev.melnerel.jpp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Game;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configurator and the placer's console, played from the launcher's game as a player plays them. */
class PlacerJobsTest {
    /**
     * Each test gets its own directory, so config files, saves and restarts do not leak from one
     * test into another.
     */
    @TempDir
    Path dir;
    Game game;

    /**
     * Quits the game the test booted, so the next test starts from a new boot.
     */
    @AfterEach
    void quit() {
        game.quit();
    }

    private String play(String commands) {
        return Scene.play(game, commands);
    }

    /**
     * Boots the game and plays the shared scene, returning its output so the caller can check the
     * console it leaves open.
     */
    private String placer() {
        game = Game.boot(dir);
        return play(Scene.PLACER);
    }

    /**
     * Fails on the first fragment that is missing. The failure message is built lazily and shows
     * the whole output.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void cornersAndSelectionRefusals() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // With an axis limit of 8 and a volume limit of 50, the refusals trace as follows. From
        // 1,-60,1 to 1,-52,1 is 9 tall, and to 10,-60,1 is 10 wide. To 5,-58,5 is 5 x 3 x 5 = 75
        // blocks. Each is measured from the same first corner, so a refused second corner leaves
        // the first one in place.
        Files.writeString(dir.resolve("config/justplatformplacer-startup.toml"), "[selection]\nmaxSelectionAxis = 8\nmaxSelectionVolume = 50\n");
        game = Game.boot(dir);
        // The chest sits inside the 1..3 box, so the first sneak-use is refused. Swapping the
        // chest for a mimic block gives the mimic-specific refusal.
        has(play("""
                give justplatformplacer:configurator
                setblock 2 -60 2 minecraft:chest
                use 1 -60 1
                use 3 -60 3 sneak
                setblock 2 -60 2 justplatformplacer:mimic_block
                use 3 -60 3 sneak
                use 1 -52 1 sneak
                use 10 -60 1 sneak
                use 5 -58 5 sneak"""),
                "[Dev] First corner set to 1, -60, 1", "[Dev] Second corner set to 3, -60, 3",
                "[Dev] Chest at 2, -60, 2 cannot be copied", "[Dev] Mimic blocks cannot be copied",
                "[Dev] Selection is too tall: 9 blocks (max 8)", "[Dev] Selection is too wide: 10 blocks (max 8)",
                "[Dev] Selection is too large: 75 blocks (max 50)");
    }

    @Test
    void connectModeBindsContainersOnly() {
        game = Game.boot(dir);
        // A plain use in the air switches the configurator to connect mode. A sneak-use then binds
        // the chest but refuses the grass block next to it, leaving the one binding that the hand
        // line reports.
        has(play("""
                give justplatformplacer:configurator
                use
                setblock 1 -61 -2 minecraft:chest
                use 1 -61 -2 sneak
                use 2 -61 -2 sneak
                hand"""),
                "[Dev] Added source at 1, -61, -2", "[Dev] Grass Block is not an item source", "Bindings: 1");
    }

    @Test
    void configuratorHandsRegionAndBindingsToThePlacer() {
        has(placer(), "Region size: 2x1x2", "1, -61, -2 Container");
        // The water is refused once the second corner closes the box over it. The chest is put
        // there only after the corners are set, so its refusal can only come from the final use on
        // the placer, which checks the copied blocks again when it hands them over.
        has(play("""
                key escape
                give justplatformplacer:configurator
                setblock 3 -60 3 minecraft:water
                use 2 -60 2
                use 3 -60 3 sneak
                use 0 -55 0
                setblock 3 -60 3 minecraft:chest
                use 0 -55 0"""),
                "[Dev] Water at 3, -60, 3 cannot be copied", "[Dev] Chest at 3, -60, 3 cannot be copied");
    }

    @Test
    void usingThePlacerOpensItsConsole() {
        // These are the defaults of a new placer. The target box sits one block below the placer
        // at 0,-55,0 and covers the region's 2x2 footprint.
        has(placer(), "== Platform Placer (PlacerConfigScreen) ==", "[Mode: Platform]", "[Blocks: Real]",
                "[Facing: South]", "Region size: 2x1x2", "Target: 0, -56, 0 -> 1, -56, 1 = 2",
                "1, -61, -2 Container minecraft", "Idle 0 / 0");
    }

    @Test
    void consoleSettings() {
        placer();
        // Plain Blocks clicks toggle between Real and Mimic, so two clicks return to Real. A shift
        // click turns Facing from South to West, the opposite way to a plain click, which gives
        // East in the restart test. Shift on Repeat X stays at its floor of 1, and 99999 typed
        // into Repeat Z is cut to 4096. Text that is not a number disables Apply, and shift on
        // Offset Y stays at -16.
        has(play("""
                click Mode
                click Blocks
                click Blocks
                click Facing shift
                click Repeat X shift
                click Repeat Z ctrl
                key backspace
                type 99999
                key enter
                click Offset Y ctrl
                type x
                screen
                key backspace
                key backspace
                type -16
                key enter
                click Offset Y shift
                click Offset X
                screen"""),
                "\"0x\" at", "[Apply] at 113,126 (disabled)", "[Mode: Clear]", "[Blocks: Real]", "[Facing: West]",
                "[Repeat X: 1]", "[Repeat Z: 4096]", "[Offset X: 1]", "[Offset Y: -16]");
    }

    @Test
    void clickingABindingRowRemovesIt() {
        placer();
        has(play("click 1, -61, -2 Container\nscreen"), "[Dev] Removed source 1, -61, -2 minecraft:overworld", "No bindings");
    }

    @Test
    void startPastesTheRegionPayingFromTheChest() {
        placer();
        // A plain Repeat X click raises the count from 1 to 2. Once the job starts, the Start
        // button turns into Stop.
        has(play("click Repeat X\nclick Start\nscreen"), "[Stop]");
        // Two copies sit side by side along X: stone, planks, stone, planks on row z 0, with air
        // on z 1. The chest pays one stone and one plank per copy, going from 10 to 8 of each, and
        // the console reports 4 of 4 blocks placed.
        has(play("""
                tick 20
                block 0 -56 0
                block 1 -56 0
                block 2 -56 1
                block 3 -56 0
                block 1 -61 -2
                screen"""),
                "0, -56, 0 = minecraft:stone", "1, -56, 0 = minecraft:oak_planks", "2, -56, 1 = minecraft:air",
                "3, -56, 0 = minecraft:oak_planks", "holding 8 minecraft:stone, 8 minecraft:oak_planks", "[Start]", "Idle 4 / 4");
    }

    @Test
    void shortageIsReportedAndListed() {
        placer();
        // Eleven copies need 11 stone and 11 planks against 10 of each, so both kinds are one
        // short. Nothing is placed and nothing is taken from the chest.
        has(play("""
                click Repeat X ctrl
                key backspace
                type 11
                key enter
                click Start
                tick 20
                click Out of materials
                block 0 -56 0
                block 1 -61 -2"""),
                "[Dev] Missing 2 kinds of blocks", "[Dev] Missing 1 Stone", "[Dev] Missing 1 Oak Planks",
                "(MaterialShortageScreen)", "Missing 1 of 11 (have 10)", "0, -56, 0 = minecraft:air",
                "holding 10 minecraft:stone, 10 minecraft:oak_planks");
    }

    @Test
    void clearAsksForConfirmationThenClearsAndPlaces() {
        placer();
        // The extra chest next to the placer holds stone, so its later removal shows that clearing
        // takes containers too.
        has(play("""
                setblock 0 -55 1 minecraft:chest
                put minecraft:stone 5 0 -55 1
                click Mode
                click Start"""), "(ClearConfirmScreen)", "This cannot be undone!");
        // Clearing turns the grass at 1,-61,1 and the extra chest into air. It leaves the bedrock
        // at 1,-64,1 and the placer itself, then places one copy, paid from the bound chest, which
        // goes from 10 to 9.
        has(play("click Confirm\ntick 100\nblock 0 -56 0\nblock 1 -61 1\nblock 1 -64 1\nblock 0 -55 0\nblock 0 -55 1\nblock 1 -61 -2"),
                "0, -56, 0 = minecraft:stone", "1, -61, 1 = minecraft:air", "1, -64, 1 = minecraft:bedrock",
                "0, -55, 0 = justplatformplacer:platform_placer", "0, -55, 1 = minecraft:air",
                "holding 9 minecraft:stone, 9 minecraft:oak_planks");
        // Waiting 601 ticks between Start and Confirm is enough for the confirmation to lapse.
        has(play("click Start\ntick 601\nclick Confirm"), "[Dev] Confirmation expired, try again");
    }

    @Test
    void stopEndsARunningPlacement() {
        placer();
        has(play("click Mode\nclick Start\nclick Confirm"), "[Stop]");
        // Stopping before any tick leaves the target cell empty and the ground below it untouched.
        has(play("click Stop\ntick 20\nscreen\nblock 0 -56 0\nblock 0 -61 0"), "[Start]", "0, -56, 0 = minecraft:air",
                "0, -61, 0 = minecraft:grass_block");
    }

    @Test
    void mimicPlacementKeepsTargetsAndPaysNothing() {
        placer();
        // Mimic mode places mimic blocks that carry the target state; pick-block returns one
        // holding oak planks. Nothing is taken from the chest.
        has(play("click Blocks\nclick Start\ntick 20\nblock 0 -56 0\npick 1 -56 0\nblock 1 -61 -2"),
                "0, -56, 0 = justplatformplacer:mimic_block[jpp_slot=0]", "picked 1 justplatformplacer:mimic_block [minecraft:oak_planks]",
                "holding 10 minecraft:stone, 10 minecraft:oak_planks");
    }

    @Test
    void settingsSurviveARestart() {
        placer();
        play("click Blocks\nclick Repeat Z\nclick Facing");
        // Quitting and booting again on the same directory means the settings can only come from
        // the saved world.
        game.quit();
        game = Game.boot(dir);
        // Mimic, Repeat Z 2 and Facing East are the values the three clicks set before the
        // restart.
        has(play("use 0 -55 0"), "[Blocks: Mimic]", "[Repeat Z: 2]", "[Facing: East]", "Region size: 2x1x2",
                "1, -61, -2 Container minecraft");
    }

    @Test
    void previewOutlinesThePasteBoxUntilThePlacerIsGone() {
        placer();
        has(play("click Preview"), "[Dev] preview box 0,-56,0 -> 1,-56,1");
        // A Repeat X of 2 widens the box from x 1 to x 3.
        has(play("click Repeat X"), "[Dev] preview box 0,-56,0 -> 3,-56,1");
        // Breaking the placer drops its preview box, and the fresh placer put at the same spot
        // starts with the preview off.
        String out = play("key escape\nbreak 0 -55 0\nsetblock 0 -55 0 justplatformplacer:platform_placer\nuse 0 -55 0");
        has(out, "[Dev] preview box gone", "[Preview: Off]");
        // Checks that the new placer drew no box of its own.
        assertFalse(out.contains("preview box 0"));
    }
}
