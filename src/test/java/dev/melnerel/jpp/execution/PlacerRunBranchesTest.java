/*
 * Plays whole placer runs in a booted game and checks the returned text for chat lines and block
 * probes. Each test boots a fresh game in a temporary directory and drives it with Scene.play
 * command scripts or with network payloads sent straight to the server. The checks cover the
 * shortage report, which chests pay and in what order, clear mode and its bedrock rule, the tokens
 * that guard a clear, and the reasons a start is refused. The game is quit after every test, so no
 * state carries from one test to the next.
 */
package dev.melnerel.jpp.execution;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.Scene;
import dev.melnerel.jpp.network.JppPayloads;

import java.nio.file.Path;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The material check, the payment, the clear, the confirmation tokens and the start's refusals, played. */
class PlacerRunBranchesTest {
    /**
     * The placer spot the scripts use, at 0 -55 0; payloads sent directly name it as their target.
     */
    private static final BlockPos PLACER = new BlockPos(0, -55, 0);

    @TempDir
    Path dir;
    /**
     * Booted anew by each test and quit in quit().
     */
    Game game;

    @AfterEach
    void quit() {
        game.quit();
    }

    private String play(String commands) {
        return Scene.play(game, commands);
    }

    /** Sends a payload from the played client; returns what came back. */
    private String send(CustomPacketPayload payload) {
        // The payload leaves from the played client; the zero-length tick afterwards returns the
        // output text, and the tests search it for the server's reply.
        PacketDistributor.sendToServer(payload);
        return game.run("tick 0");
    }

    private static void has(String out, String... parts) {
        for (String part : parts) {
            // The failure message is built only when the check fails, and it shows the whole
            // output.
            assertTrue(out.contains(part), () -> "no \"" + part + "\" in:\n" + out);
        }
    }

    @Test
    void materialCheckListsOnlyWhatIsShortAndTakesNothing() {
        game = Game.boot(dir);
        play(Scene.PLACER);
        // A chest next to the placer holds 5 stone and repeat X is set to 12 before starting. The
        // shortage screen must name only oak planks, 2 short of 12 with 10 held, and neither chest
        // may lose anything, since the check takes no items.
        String out = play("""
                setblock 0 -55 1 minecraft:chest
                put minecraft:stone 5 0 -55 1
                click Repeat X ctrl
                key backspace
                type 12
                key enter
                click Start
                tick 20
                click Out of materials
                block 0 -55 1
                block 1 -61 -2""");
        has(out, "[Dev] Missing 1 kinds of blocks", "[Dev] Missing 2 Oak Planks", "Missing 2 of 12 (have 10)",
                "0, -55, 1 = minecraft:chest[facing=north,type=single] with minecraft:chest holding 5 minecraft:stone",
                "holding 10 minecraft:stone, 10 minecraft:oak_planks");
        // The adjacent chest's 5 stone count toward the check, so no stone shortage of 3 and no
        // zero shortage may show.
        assertFalse(out.contains("Missing 0") || out.contains("[Dev] Missing 3 Stone"), out);
    }

    @Test
    void aDoubleChestCountsOnceAndAdjacentChestsPayBeforeBindings() {
        game = Game.boot(dir);
        // Binds a double chest through one half while the other half also touches the placer. The
        // three adjacent chests get 1, 3 and 2 stone, 6 in all, and then repeat X is set to 4.
        play("""
                give justplatformplacer:configurator
                setblock 2 -60 2 minecraft:stone
                setblock 3 -60 2 minecraft:stone
                use 2 -60 2
                use 3 -60 2 sneak
                use
                setblock 1 -55 0 minecraft:chest[facing=east,type=left]
                setblock 1 -55 1 minecraft:chest[facing=east,type=right]
                setblock 0 -54 0 minecraft:chest
                setblock 0 -55 -1 minecraft:chest
                put minecraft:stone 1 0 -54 0
                put minecraft:stone 3 0 -55 -1
                put minecraft:stone 2 1 -55 0
                use 1 -55 1 sneak
                use
                setblock 0 -55 0 justplatformplacer:platform_placer
                use 0 -55 0
                give minecraft:stone
                use 0 -55 0
                click Repeat X ctrl
                key backspace
                type 4
                key enter""");
        // The run needs 8 stone and 6 are on hand, so 2 are missing; that holds only if the double
        // chest is counted once. The check takes nothing, so the double chest still reports its 2
        // stone.
        has(play("click Start\ntick 20\nblock 1 -55 1"), "[Dev] Missing 2 Stone", "holding 2 minecraft:stone");
        // After a bound chest with 10 stone is added, the adjacent chests, both halves included,
        // are emptied first. The bound chest pays only the remaining 2 and keeps 8, and stone then
        // stands at 7 -56 0.
        has(play("""
                key escape
                setblock 1 -61 -2 minecraft:chest
                put minecraft:stone 10 1 -61 -2
                give justplatformplacer:configurator
                use
                use 1 -61 -2 sneak
                use 0 -55 0
                give minecraft:stone
                use 0 -55 0
                click Start
                tick 20
                block 0 -54 0
                block 0 -55 -1
                block 1 -55 0
                block 1 -55 1
                block 1 -61 -2
                block 7 -56 0"""),
                "0, -54, 0 = minecraft:chest[facing=north,type=single] with minecraft:chest\n",
                "0, -55, -1 = minecraft:chest[facing=north,type=single] with minecraft:chest\n",
                "1, -55, 0 = minecraft:chest[facing=east,type=left] with minecraft:chest\n",
                "1, -55, 1 = minecraft:chest[facing=east,type=right] with minecraft:chest\n",
                "holding 8 minecraft:stone", "7, -56, 0 = minecraft:stone");
    }

    @Test
    void clearRestoresBedrockOnlyWhereAColumnHadIt() {
        game = Game.boot(dir);
        play(Scene.PLACER);
        has(play("""
                setblock 1 319 1 minecraft:bedrock
                setblock 0 -64 1 minecraft:stone
                setblock 1 200 0 minecraft:glass
                click Mode
                click Start
                click Confirm
                tick 100
                block 1 319 1
                block 0 319 0
                block 0 -64 1
                block 0 -64 0
                block 1 -63 1
                block 1 200 0
                block 1 -56 0"""),
                "1, 319, 1 = minecraft:bedrock", "0, 319, 0 = minecraft:air", "0, -64, 1 = minecraft:air",
                "0, -64, 0 = minecraft:bedrock", "1, -63, 1 = minecraft:air", "1, 200, 0 = minecraft:air",
                "1, -56, 0 = minecraft:oak_planks");
    }

    @Test
    void wrongForeignAndOutdatedTokensAreStale() throws Exception {
        game = Game.boot(dir);
        play(Scene.PLACER);
        play("click Mode\nclick Start");
        // Reads the token held by the open confirmation screen through reflection on its private
        // field, so the test can resend it or alter it.
        var field = game.client().screen.getClass().getDeclaredField("token");
        field.setAccessible(true);
        long token = field.getLong(game.client().screen);
        // A token value that is off by one is refused as expired.
        has(send(new JppPayloads.CommitClear(PLACER, token + 1)), "[Dev] Confirmation expired, try again");
        // A second player opens the same placer, and the first player's new start issues a fresh
        // token.
        play("login Other\ntp 1 -60 0\nuse 0 -55 0\nlogin Dev\nclick Start");
        token = field.getLong(game.client().screen);
        play("login Other");
        // The first player's token is refused when the second player sends it.
        has(send(new JppPayloads.CommitClear(PLACER, token)), "[Other] Confirmation expired, try again");
        // The second player's repeat change alters the settings after the token was issued, so the
        // first player's confirm is refused and 0 -56 0 stays air.
        has(play("click Repeat Z\nlogin Dev\nclick Confirm\nblock 0 -56 0"), "[Dev] Confirmation expired, try again",
                "0, -56, 0 = minecraft:air");
        // After two more mode clicks, a fresh start and confirm go through.
        has(play("click Mode\nclick Mode\nclick Start\nclick Confirm\ntick 100\nblock 0 -56 2"), "0, -56, 2 = minecraft:stone");
        // One more mode click reaches platform mode, where a clear request with a token is refused
        // with a mode message.
        has(play("click Mode\nscreen"), "[Mode: Platform]");
        has(send(new JppPayloads.CommitClear(PLACER, token)), "[Dev] This mode does not clear blocks");
    }

    @Test
    void startRefusals() {
        game = Game.boot(dir);
        // A placer with nothing set up to place refuses to start.
        has(play("setblock 0 -55 0 justplatformplacer:platform_placer\nuse 0 -55 0\nclick Start"), "[Dev] Nothing to place");
        play("key escape\nbreak 0 -55 0");
        play(Scene.PLACER);
        // While a run is active the button reads Stop, and a second start request is refused as
        // busy.
        has(play("click Start\nscreen"), "[Stop]");
        has(send(new JppPayloads.RequestPlacementStart(PLACER)), "[Dev] The placer is busy");
        play("tick 20");
        // An offset Y of -16 puts the paste at Y -72, below the world floor of -64.
        has(play("click Offset Y ctrl\nkey backspace\ntype -16\nkey enter\nclick Start"),
                "[Dev] Paste from Y -72 to -72 is outside the world (Y -64 to 319)");
        // Settings pushed straight to the server, bypassing the screen, lead to a refusal that
        // asks for dimensions.
        send(new JppPayloads.UpdatePlacerSettings(PLACER, 2, 1, 1, 1, BlockPos.ZERO, 0));
        has(send(new JppPayloads.RequestPlacementStart(PLACER)), "[Dev] Create dimensions from the Dimensions panel");
        // Near the world edge, an imported one-block region holding a chest is refused because a
        // chest cannot be placed.
        has(play("""
                key escape
                tp 29999980 -60 0
                setblock 29999980 -55 0 justplatformplacer:platform_placer
                use 29999980 -55 0
                click Import
                type {"name":"c","statePosArrayList":"{startpos:{X:0,Y:0,Z:0},endpos:{X:0,Y:0,Z:0},blockstatemap:[{Name:\\"minecraft:chest\\"}],statelist:[I;0]}"}
                click Import
                key escape
                click Start"""), "[Dev] The region contains Chest, which cannot be placed");
        // A one-block stone region repeated 99 times along X from 29999980 would reach past the
        // 30000000 limit.
        has(play("""
                click Import
                type {"name":"s","statePosArrayList":"{startpos:{X:0,Y:0,Z:0},endpos:{X:0,Y:0,Z:0},blockstatemap:[{Name:\\"minecraft:stone\\"}],statelist:[I;0]}"}
                click Import
                key escape
                click Repeat X ctrl
                key backspace
                type 99
                key enter
                click Start"""), "[Dev] The paste goes past the world limit of 30000000");
    }
}
