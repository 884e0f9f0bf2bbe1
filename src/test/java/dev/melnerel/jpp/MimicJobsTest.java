/*
 * Checks that a mimic draws, picks and drops as its target, and that targets survive a restart. It
 * also checks that a legacy mimic block entity is moved onto the new storage. Targets must reach
 * every client, and a dimension palette sent to a client must be used for a slot-only mimic. The
 * held item, its tint and the break crumbs must copy the target. Each test compares the launcher's
 * text lines.
 */
package dev.melnerel.jpp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.network.JppPayloads;

import java.nio.file.Path;

import net.minecraft.client.main.Game;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MimicJobsTest {
    /**
     * %s is the target's block path in the minecraft namespace, carried in the item's mimic_target
     * component.
     */
    private static final String MIMIC = "give justplatformplacer:mimic_block[justplatformplacer:mimic_target={Name:\"minecraft:%s\"}]";

    @TempDir
    Path dir;

    /** What the played client draws at a position, from the launcher's {@code block} line. */
    private static String looks(Game game, String pos) {
        String line = game.run("block " + pos);
        // indexOf gives -1 when the text is absent, and substring(-1) throws, so such a line fails
        // the test.
        return line.substring(line.indexOf("; looks like"));
    }

    @Test
    void placesAMimicWhoseBreakAndPickKeepTheTarget() {
        Game game = Game.boot(dir);
        game.run(MIMIC.formatted("stone"));
        game.run("use 1 -61 0");
        game.run("tick");
        // The block state carries only jpp_slot=0, yet the drawn model, the pick and the drop all
        // come from the stone target.
        assertEquals("1, -60, 0 = justplatformplacer:mimic_block[jpp_slot=0]; looks like minecraft:block/stone (solid)", game.run("block 1 -60 0"));
        assertEquals("picked 1 justplatformplacer:mimic_block [minecraft:stone]", game.run("pick 1 -60 0"));
        assertTrue(game.run("break 1 -60 0").contains("got [1 justplatformplacer:mimic_block [minecraft:stone]]"));
        game.quit();
    }

    @Test
    void targetsSurviveARestartAndLegacyMimicsAreMigrated() throws Exception {
        Game game = Game.boot(dir);
        game.run(MIMIC.formatted("glass"));
        game.run("use 1 -61 0");
        game.run("setblock 1 -60 1 justplatformplacer:mimic_block");
        game.quit();
        // The saved chunk is edited to add a legacy mimic block entity, with Target stone, at
        // 1,-60,1 where the bare mimic sits.
        Path file = dir.resolve("saves/world/region/c.0.0.dat");
        CompoundTag chunk = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        chunk.getList("block_entities", Tag.TAG_COMPOUND).add(TagParser.parseTag(
                "{id:\"justplatformplacer:mimic\",x:1,y:-60,z:1,Target:{Name:\"minecraft:stone\"}}"));
        NbtIo.writeCompressed(chunk, file);

        Game again = Game.boot(dir);
        assertEquals("; looks like minecraft:block/glass (cutout)", looks(again, "1 -60 0"));
        // After the reboot the legacy target is drawn. After the next quit no block entity is
        // saved, yet the third boot still draws stone.
        assertEquals("; looks like minecraft:block/stone (solid)", looks(again, "1 -60 1"));
        again.quit();
        assertTrue(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("block_entities", Tag.TAG_COMPOUND).isEmpty());
        Game third = Game.boot(dir);
        assertEquals("; looks like minecraft:block/stone (solid)", looks(third, "1 -60 1"));
        third.quit();
    }

    @Test
    void sectionTargetsAndADimensionPaletteReachTheClients() throws Exception {
        Game game = Game.boot(dir);
        game.run("login Alex");
        game.run("login Dev");
        game.run(MIMIC.formatted("stone"));
        game.run("use 1 -61 0");
        game.run("tick");
        // Alex was logged in when the mimic was placed, and Steve joins afterwards; both must draw
        // stone.
        game.run("login Alex");
        assertEquals("; looks like minecraft:block/stone (solid)", looks(game, "1 -60 0"));
        game.run("login Steve");
        assertEquals("; looks like minecraft:block/stone (solid)", looks(game, "1 -60 0"));

        // The palette goes only to the played client, for the overworld. The slot-2 mimic set by
        // setblock then draws and picks glass.
        PacketDistributor.sendToPlayer(game.player(), new JppPayloads.DimensionMimicPalette("minecraft:overworld",
                TagParser.parseTag("{Palette:[{Name:\"minecraft:air\"},{Name:\"minecraft:glass\"}]}")));
        game.run("setblock 2 -60 0 justplatformplacer:mimic_block[jpp_slot=2]");
        assertEquals("; looks like minecraft:block/glass (cutout)", looks(game, "2 -60 0"));
        assertEquals("picked 1 justplatformplacer:mimic_block [minecraft:glass]", game.run("pick 2 -60 0"));
        game.quit();
    }

    @Test
    void clientDrawsTintsAndCrumblesAMimicAsItsTarget() {
        Game game = Game.boot(dir);
        game.run("give minecraft:grass_block");
        String grassItem = game.run("hand");
        game.run(MIMIC.formatted("grass_block"));
        String mimicItem = game.run("hand");
        assertTrue(grassItem.contains("looks like minecraft:block/grass_block, minecraft:block/grass_block (tint 91bd59)"), grassItem);
        // The mimic item's text from ';' to the end of its first line must equal the grass item's,
        // models and tint included.
        assertEquals(grassItem.substring(grassItem.indexOf(';'), grassItem.indexOf('\n')), mimicItem.substring(mimicItem.indexOf(';'), mimicItem.indexOf('\n')));

        game.run("use 1 -61 0");
        game.run("tick");
        // Once placed, the mimic must look like the block at 0,-61,0, and breaking it must show
        // grass block crumbs.
        assertEquals(looks(game, "0 -61 0"), looks(game, "1 -60 0"));
        assertTrue(game.run("break 1 -60 0").endsWith("; crumbs look like minecraft:block/grass_block"));
        game.quit();
    }
}
