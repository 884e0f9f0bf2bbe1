/*
 * Plays the dimension jobs through the game with the DimensionPlay helpers and checks the rules
 * they rest on. These are id allocation from a pool under a per-player cap, the height band for
 * the region and its return anchor, and tiling of freshly made chunks. They also cover saving and
 * loading dimension records, access checks for other players, rebuilding a level on update, and
 * the fallback when a dimension's origin is gone. Most tests switch between two logins on one
 * game, one as owner and one as stranger.
 */
package dev.melnerel.jpp.dimension;

import static dev.melnerel.jpp.DimensionPlay.CREATE;
import static dev.melnerel.jpp.DimensionPlay.DEV_0;
import static dev.melnerel.jpp.DimensionPlay.SETUP;
import static dev.melnerel.jpp.DimensionPlay.cell;
import static dev.melnerel.jpp.DimensionPlay.in;
import static dev.melnerel.jpp.DimensionPlay.level;
import static dev.melnerel.jpp.DimensionPlay.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the dimension jobs rest on, played through the game. */
class DimensionRulesTest {
    /**
     * These are the first login's ids after DEV_0, with indexes 1 and 2.
     */
    private static final String DEV_1 = "justplatformplacer:d_380df991f603_1";
    private static final String DEV_2 = "justplatformplacer:d_380df991f603_2";
    private static final BlockPos PLACER = new BlockPos(0, -60, 3);
    /**
     * Opens the Create form, replaces the Height field with the formatted value and submits it.
     */
    private static final String HEIGHT = "click Create\nclick Height\nkey backspace\nkey backspace\ntype %s\nkey enter\nclick Create\n";

    @TempDir
    Path dir;

    @Test
    void idsComeFromThePoolWithinThePerPlayerLimit() throws Exception {
        Path config = dir.resolve("config/justplatformplacer-startup.toml");
        Files.createDirectories(config.getParent());
        // Sets a cap of 2 dimensions per player and a pool of 4 ids.
        Files.writeString(config, "[dimension]\nmaxDimensionsPerPlayer = 2\ndimensionPoolSize = 4\n");
        // An existing save directory for index 1 marks that id as taken. So the first login gets
        // index 0, skips to index 2, and is refused a third dimension by the cap.
        Files.createDirectories(dir.resolve("saves/world/dimensions/justplatformplacer/d_380df991f603_1"));
        Game game = Game.boot(dir);
        String out = play(game, SETUP + CREATE + CREATE + CREATE);
        assertTrue(out.contains("Created dimension " + DEV_0) && out.contains("Created dimension " + DEV_2));
        assertTrue(out.contains("[Dev] You already have the maximum of 2 dimensions"));
        game.run("login Bob");
        // Ids are built from each player's UUID, so the second login's first dimension gets index
        // 0 of its own.
        String bobs = "justplatformplacer:" + DimensionNaming.dimensionPath(game.player().getUUID(), 0);
        assertTrue(play(game, "use 0 -60 3\nclick Dimensions\n" + CREATE).contains("[Bob] Created dimension " + bobs));
        game.run("login Dev");
        // After one of the two dimensions is deleted, creating again hands back DEV_0, so a
        // deleted id returns to the pool.
        assertTrue(play(game, "click 80 50\nclick Delete\nclick Confirm\n" + CREATE).contains("[Dev] Created dimension " + DEV_0));
        game.quit();

        Files.writeString(config, "[dimension]\ndimensionPoolSize = 3\n");
        Game again = Game.boot(dir);
        // With a pool of 3, indexes 0 to 2 are all held by the two dimensions and the directory,
        // so no id is free.
        assertTrue(play(again, "use 0 -60 3\nclick Dimensions\n" + CREATE).contains("[Dev] No free dimension ids left (pool of 3)"));
        again.quit();
        Files.writeString(config, "[dimension]\nallowDimensionMode = false\n");
        Game off = Game.boot(dir);
        // With dimension mode off, creation is refused outright.
        assertTrue(play(off, "use 0 -60 3\nclick Dimensions\n" + CREATE).contains("[Dev] Dimensions are disabled on this server"));
        off.quit();
    }

    @Test
    void theBandKeepsRegionAndAnchorInsideTheWorld() {
        Game game = Game.boot(dir);
        // The world spans -64 to 317 here, so 318 is refused.
        assertTrue(play(game, SETUP + HEIGHT.formatted(318)).contains("[Dev] Height 318 is outside the world (-64 to 317)"));
        play(game, HEIGHT.formatted(317) + HEIGHT.formatted(-64));
        ServerLevel top = level(game, DEV_0);
        ServerLevel bottom = level(game, DEV_1);
        // At 317 and at -64 alike, stone is at the chosen height, dirt is one above, and the
        // return anchor is two above at z 0.
        assertEquals(List.of("stone", "dirt", "return_anchor", "stone", "dirt", "return_anchor"), List.of(cell(top, 0, 317, 1),
                cell(top, 0, 318, 1), cell(top, 0, 319, 0), cell(bottom, 0, -64, 1), cell(bottom, 0, -63, 1), cell(bottom, 0, -62, 0)));
        game.quit();
    }

    @Test
    void aNewChunkTilesTheRegionFromThePlacersPhase() {
        Game game = Game.boot(dir);
        play(game, SETUP + CREATE);
        // The checked cells cover two layers starting at y 63, with air below and above them.
        ServerLevel level = level(game, DEV_0);
        // chunk -2,-2 is made only now; the placer at x 0, z 3 starts the tile there
        assertEquals(List.of("stone", "oak_planks", "glass", "air", "dirt", "air", "air", "air"), List.of(
                cell(level, -32, 63, -31), cell(level, -31, 63, -31), cell(level, -32, 63, -32), cell(level, -31, 63, -32),
                cell(level, -32, 64, -31), cell(level, -31, 64, -31), cell(level, -32, 62, -31), cell(level, -32, 65, -31)));
        game.quit();
    }

    @Test
    void recordsRoundTripThroughTheirTagAndUnreadableOnesAreSkipped() {
        HolderLookup.Provider registries = new MinecraftServer(dir).registryAccess();
        RegionSnapshot region = RegionSnapshot.of(new BlockPos(2, 1, 1), List.of(Blocks.STONE.defaultBlockState(), Blocks.GLASS.defaultBlockState()));
        UUID creator = UUID.randomUUID();
        // The full record sets every field, including a return position and the trailing values.
        var full = new JppSavedData.DimensionRecord(ResourceLocation.parse(DEV_0), "night.rain.mob.pet", region, -64, creator,
                true, Level.OVERWORLD, new Vec3(1.5, -60, -2.25), 15, 3, true, "Home");
        // The bare record uses the shorter constructor, with no return position.
        var bare = new JppSavedData.DimensionRecord(ResourceLocation.parse(DEV_1), "day.clear.nomob.nopet", region, 317, creator,
                false, ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(DEV_0)), null, 0, 0);
        JppSavedData data = new JppSavedData();
        data.add(full);
        data.add(bare);
        CompoundTag tag = data.save(new CompoundTag(), registries);
        ListTag records = tag.getList("Records", Tag.TAG_COMPOUND);
        // Two altered copies are appended: one with TileOriginX set to 16 and one without a
        // ConfigKey.
        CompoundTag offTile = records.getCompound(0).copy();
        offTile.putInt("TileOriginX", 16);
        CompoundTag noConfig = records.getCompound(1).copy();
        noConfig.remove("ConfigKey");
        records.add(offTile);
        records.add(noConfig);
        // Only the two originals come back; both altered copies are dropped on load.
        assertEquals(List.of(full, bare), JppSavedData.load(tag, registries).records());
    }

    @Test
    void othersSeeReachAndDeleteNothingPrivateOrNotTheirs() {
        Game game = Game.boot(dir);
        // DEV_0 is made with the default visibility and DEV_1 with Visibility toggled, and only
        // DEV_1 is listed for the second login.
        play(game, SETUP + CREATE + "click Create\nclick Visibility\nclick Create");
        game.run("login Bob");
        play(game, "use 0 -60 3\nclick Dimensions\nclick 80 50");
        // The payloads are sent straight to the server rather than through the screen, so the
        // server's own checks answer. DEV_1 is visible but not owned, and DEV_0 is not visible. A
        // commit with no earlier confirmation behind it is reported as expired.
        PacketDistributor.sendToServer(new JppPayloads.RequestDimensionDelete(PLACER, DEV_1));
        PacketDistributor.sendToServer(new JppPayloads.RequestDimensionDelete(PLACER, DEV_0));
        PacketDistributor.sendToServer(new JppPayloads.TeleportDimension(PLACER, DEV_0));
        PacketDistributor.sendToServer(new JppPayloads.CommitDimensionDelete(PLACER, DEV_1, 1));
        assertEquals("[Bob] You cannot delete this dimension\n[Bob] You do not have access to this dimension\n"
                + "[Bob] You do not have access to this dimension\n[Bob] Confirmation expired, try again", game.run("screen").lines()
                .filter(line -> line.startsWith("[")).reduce((a, b) -> a + "\n" + b).orElseThrow());
        game.run("login Dev");
        // The owner toggles DEV_1's visibility back. After that the stranger's Teleport is
        // refused, and they stay in the overworld.
        play(game, "click 80 90\nclick Settings\nclick Visibility\nclick Apply");
        game.run("login Bob");
        assertTrue(game.run("click Teleport").contains("[Bob] You do not have access to this dimension"));
        assertEquals("minecraft:overworld", in(game));

        game.run("login Dev");
        // Waiting 601 ticks between Delete and Confirm lets the confirmation lapse, and DEV_1
        // stays loaded.
        String stale = play(game, "click 80 90\nclick Delete\ntick 601\nclick Confirm");
        assertTrue(stale.contains("[Dev] Confirmation expired, try again"));
        assertNotNull(level(game, DEV_1));
        game.quit();
    }

    @Test
    void anUpdateBringsThePlayersInsideBackIntoTheNewLevel() {
        Game game = Game.boot(dir);
        play(game, SETUP + "click Create\nclick Visibility\nclick Create");
        game.run("login Bob");
        play(game, "use 0 -60 3\nclick Dimensions\nclick 80 50\nclick Teleport\ntp 5 70 5\nsetblock 4 66 4 minecraft:oak_planks");
        ServerLevel before = level(game, DEV_0);
        game.run("login Dev");
        play(game, "click 80 50\nclick Settings\nclick Name\ntype x\nclick Apply");
        // A name change keeps the same level object.
        assertSame(before, level(game, DEV_0));
        // A time change replaces the level with a new one. The stranger inside is moved into it at
        // the same position, the planks they set survive, and the new level's day time is 6000.
        play(game, "click 80 50\nclick Settings\nclick Time\nclick Apply");
        ServerLevel after = level(game, DEV_0);
        assertNotSame(before, after);
        game.run("login Bob");
        assertSame(after, game.player().serverLevel());
        assertEquals(List.of(game.player()), after.players());
        assertEquals(new Vec3(5, 70, 5), game.player().position());
        assertEquals("oak_planks", cell(after, 4, 66, 4));
        assertEquals(6000, after.getDayTime());
        game.quit();
    }

    @Test
    void withItsOriginDeletedTheWayBackFallsToTheOverworldSpawn() {
        Game game = Game.boot(dir);
        // DEV_1 is created from a placer inside DEV_0, which makes DEV_0 its origin. DEV_0 is then
        // deleted, and the player reaches DEV_1 from the overworld placer.
        play(game, SETUP + CREATE + "click 80 50\nclick Teleport\nsetblock 3 65 3 minecraft:stone\n"
                + "give justplatformplacer:platform_placer\nuse 1 63 1\ngive justplatformplacer:configurator\nuse 3 65 3\n"
                + "use 3 65 3 sneak\nuse 1 64 1\ngive minecraft:stone\nuse 1 64 1\nclick Dimensions\n" + CREATE
                + "click 80 50\nclick Delete\nclick Confirm\nkey escape\nkey escape\nuse 0 -60 3\nclick Dimensions\nclick 80 50\nclick Teleport");
        assertEquals(DEV_1, in(game));
        // The return anchor at 0,64,0 leads to DEV_0, which is no longer loaded.
        assertTrue(game.run("use 0 64 0").contains("[Dev] Dimension is not loaded"));
        String out = play(game, "give justplatformplacer:platform_placer\nuse 1 63 1\ngive minecraft:stone\nuse 1 64 1\n"
                + "click Dimensions\nclick 80 50\nclick Delete\nclick Confirm");
        // Deleting DEV_1 with the player inside can't send them back to DEV_0, so they land at the
        // overworld spawn, 0.5,-59.5,0.5.
        assertTrue(out.contains("[Dev] Could not return you to " + DEV_0 + ", sent you to minecraft:overworld instead"));
        assertEquals(new Vec3(0.5, -59.5, 0.5), game.player().position());
        game.quit();
    }
}
