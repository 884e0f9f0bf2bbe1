/*
 * Checks the rules that keep mimic data consistent. These cover how a section packs per-cell
 * target ids into long words and bounds its palette, and how payloads and saved data with bad
 * sizes or targets are refused. They also cover how block slots map to palette indices and how
 * migrating old block entity records checks their positions. The mod loader runs once for the
 * class, and the migration test boots its own game to get a real chunk.
 */
package dev.melnerel.jpp.mimic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.dimension.MimicTables;
import dev.melnerel.jpp.network.MimicSectionPayload;
import dev.melnerel.jpp.registry.JPPAttachments;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Game;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MimicRulesTest {
    @BeforeAll
    static void load(@TempDir Path dir) {
        ModLoader.load(dir, Dist.CLIENT);
    }

    @Test
    void sectionPacksIdsAcrossWordsAndBoundsItsPalette() {
        MimicSectionImpl<String> section = new MimicSectionImpl<>();
        // 40 targets need 6 bits; at x*32+10 every id straddles two words.
        for (int i = 0; i < 40; i++) {
            // Cell i*32+10 starts at bit (i*32+10)*6, which is 60 modulo 64, so each 6-bit id
            // covers bits 60 to 65 and runs into the next word.
            assertTrue(section.set(i * 32 + 10, "t" + i));
        }
        // Setting a cell to the target it already holds reports no change.
        assertFalse(section.set(10, "t0"));
        MimicSection.Snapshot<String> snapshot = section.snapshot();
        assertEquals(6, snapshot.bits());
        // A section rebuilt from the snapshot reads back every target, gives null for untouched
        // cells and reports a size of 40 set cells.
        MimicSectionImpl<String> copy = new MimicSectionImpl<>(snapshot);
        for (int i = 0; i < 40; i++) {
            assertEquals("t" + i, copy.get(i * 32 + 10));
        }
        assertNull(copy.get(11));
        assertEquals(40, copy.size());
        for (int i = 1; i < 40; i++) {
            section.set(i * 32 + 10, null);
        }
        // Once only t0 is left, the palette shrinks to that one entry and the width to 1 bit. The
        // words are taken from the snapshot itself, so only the palette and the width are
        // compared.
        assertEquals(new MimicSection.Snapshot<>(List.of("t0"), 1, section.snapshot().words()), section.snapshot());
        assertEquals("t0", new MimicSectionImpl<>(section.snapshot()).get(10));

        // 128 words hold 4096 cells at 2 bits each. A first cell value of 3 lies past a two-entry
        // palette and is refused, and so is a palette with a repeated entry.
        long[] words = new long[128];
        words[0] = 3;
        assertThrows(IllegalArgumentException.class, () -> new MimicSectionImpl<>(new MimicSection.Snapshot<>(List.of("a", "b"), 2, words)));
        assertThrows(IllegalArgumentException.class, () -> new MimicSectionImpl<>(new MimicSection.Snapshot<>(List.of("a", "a"), 2, new long[128])));
        // Cells run from 0 to 4095.
        assertThrows(IndexOutOfBoundsException.class, () -> section.get(4096));
        // Decoding refuses a palette of 4097 entries, one more than there are cells, and it also
        // refuses an empty palette followed by a further byte.
        assertThrows(IllegalArgumentException.class, () -> MimicSectionPayload.STREAM_CODEC.decode(header(4097)));
        ByteBuf noBits = header(0);
        noBits.writeByte(14);
        assertThrows(IllegalArgumentException.class, () -> MimicSectionPayload.STREAM_CODEC.decode(noBits));
    }

    /**
     * Writes the start of a section payload: the dimension id, a long, a var-int and the palette
     * size; callers append what follows.
     */
    private static ByteBuf header(int paletteSize) {
        ByteBuf buf = Unpooled.buffer();
        ResourceLocation.STREAM_CODEC.encode(buf, ResourceLocation.withDefaultNamespace("overworld"));
        buf.writeLong(0);
        ByteBufCodecs.VAR_INT.encode(buf, -4);
        ByteBufCodecs.VAR_INT.encode(buf, paletteSize);
        return buf;
    }

    @Test
    void slotsAreOnePastPaletteIndicesWithinThirtyTwo() throws Exception {
        // Slots are palette indices plus one, so index 0 is slot 1 and index 31 is slot 32.
        // Indices outside 0 to 31 are refused, and at most 32 targets fit.
        assertEquals(1, MimicTables.slotOf(0));
        assertEquals(32, MimicBlock.slotOf(MimicBlock.withSlot(31)));
        assertEquals(31, MimicTables.paletteIndexOf(32));
        assertThrows(IllegalArgumentException.class, () -> MimicTables.slotOf(32));
        assertThrows(IllegalArgumentException.class, () -> MimicTables.slotOf(-1));
        assertTrue(MimicTables.fits(32));
        assertFalse(MimicTables.fits(33));

        // A palette reads back as its block states, but one holding a mimic block or a chest, or
        // one with 33 entries, reads as null.
        assertEquals(List.of(Blocks.AIR.defaultBlockState(), Blocks.GLASS.defaultBlockState()),
                MimicTables.readPalette(TagParser.parseTag("{Palette:[{Name:\"minecraft:air\"},{Name:\"minecraft:glass\"}]}")));
        assertNull(MimicTables.readPalette(TagParser.parseTag("{Palette:[{Name:\"minecraft:stone\"},{Name:\"justplatformplacer:mimic_block\"}]}")));
        assertNull(MimicTables.readPalette(TagParser.parseTag("{Palette:[{Name:\"minecraft:chest\"}]}")));
        ListTag many = new ListTag();
        for (int i = 0; i < 33; i++) {
            many.add(TagParser.parseTag("{Name:\"minecraft:stone\"}"));
        }
        CompoundTag tooMany = new CompoundTag();
        tooMany.put(MimicTables.KEY_PALETTE, many);
        assertNull(MimicTables.readPalette(tooMany));
    }

    @Test
    void airMimicAndFluidAreNoTargets() throws Exception {
        // Air, cave air, a mimic block and the two fluids are refused as targets, while glass is
        // accepted.
        for (BlockState refused : List.of(Blocks.AIR.defaultBlockState(), Blocks.CAVE_AIR.defaultBlockState(),
                MimicBlock.withSlot(0), Blocks.WATER.defaultBlockState(), Blocks.LAVA.defaultBlockState())) {
            assertThrows(IllegalArgumentException.class, () -> MimicTargetsImpl.validate(refused));
        }
        MimicTargetsImpl.validate(Blocks.GLASS.defaultBlockState());

        // A saved section whose only target is water fails to load; its 64 words hold 4096 cells
        // at 1 bit each.
        CompoundTag saved = TagParser.parseTag("{Version:1,Sections:[{Y:-4,Bits:1,Palette:[{Name:\"minecraft:water\"}]}]}");
        saved.getList("Sections", Tag.TAG_COMPOUND).getCompound(0).putLongArray("Words", new long[64]);
        assertThrows(IllegalArgumentException.class, () -> MimicChunkImpl.load(saved));
    }

    @Test
    void migrationRefusesARecordOutsideItsChunk(@TempDir Path dir) throws Exception {
        Game game = Game.boot(dir);
        LevelChunk chunk = game.server().overworld().getChunk(0, 0);
        // Records at x 16 or z -1 lie outside chunk 0, 0, and one at y 320 lies above the world's
        // top of 319, so each is refused.
        for (String pos : List.of("x:16,y:-60,z:0", "x:0,y:-60,z:-1", "x:0,y:320,z:0")) {
            CompoundTag tag = TagParser.parseTag("{block_entities:[{id:\"justplatformplacer:mimic\"," + pos + ",Target:{Name:\"minecraft:stone\"}}]}");
            assertThrows(IllegalArgumentException.class, () -> MimicMigration.migrate(chunk, tag));
        }
        // In the chunk but on grass, not a mimic: the record goes, no target is kept.
        CompoundTag tag = TagParser.parseTag("{block_entities:[{id:\"justplatformplacer:mimic\",x:0,y:-61,z:0,"
                + "Target:{Name:\"minecraft:stone\"}},{id:\"minecraft:chest\",x:1,y:-61,z:0}]}");
        // migrate returns 1, and the chest record is left in the list untouched.
        assertEquals(1, MimicMigration.migrate(chunk, tag));
        assertEquals(1, tag.getList("block_entities", Tag.TAG_COMPOUND).size());
        assertTrue(chunk.getExistingDataOrNull(JPPAttachments.MIMIC).snapshot().isEmpty());
        game.quit();
    }
}
