/*
 * Checks blueprint import and export, where a JSON object carries an SNBT region in
 * statePosArrayList. Import parses the JSON and the SNBT, checks the box, palette and statelist,
 * and resolves block names through the registries. Bad input is refused with a BlueprintException
 * that carries a BlueprintReason. Export writes a RegionSnapshot in the same format along with a
 * requiredItems map. The tests build their inputs with the two json helpers and compare round
 * trips using the snapshot's own equality.
 */
package dev.melnerel.jpp.blueprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.melnerel.jpp.region.RegionSnapshot;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlueprintRulesTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    private static final String S = "minecraft:stone";
    private static final String BOX = "{startpos:{X:0,Y:0,Z:0},endpos:{X:0,Y:0,Z:0},";

    /**
     * Built once for the class from a server on a temporary directory; import needs it to resolve
     * block names.
     */
    static HolderLookup.Provider registries;

    @BeforeAll
    static void load(@TempDir Path dir) {
        registries = new MinecraftServer(dir).registryAccess();
    }

    private static String json(String snbt) {
        JsonObject object = new JsonObject();
        object.addProperty("name", "t");
        object.addProperty("statePosArrayList", snbt);
        return object.toString();
    }

    /**
     * Builds a box from the origin to the given end, a palette with one entry, and the given
     * palette indexes as an SNBT int array.
     */
    private static String json(String end, String name, String states) {
        return json("{startpos:{X:0,Y:0,Z:0},endpos:{" + end + "},blockstatemap:[{Name:\"" + name + "\"}],statelist:[I;" + states + "]}");
    }

    private static void assertRefused(BlueprintReason reason, String json) {
        assertRefused(reason, () -> BlueprintIo.importDetails(json, registries));
    }

    /**
     * Compares the reason itself, not just the type of the exception.
     */
    private static void assertRefused(BlueprintReason reason, Supplier<?> job) {
        assertEquals(reason, assertThrows(BlueprintException.class, job::get).reason());
    }

    @Test
    void refusesEachBadBlueprint() {
        // Empty text, broken text and a JSON array all fail as JSON.
        assertRefused(BlueprintReason.INVALID_JSON, "");
        assertRefused(BlueprintReason.INVALID_JSON, "abc{");
        assertRefused(BlueprintReason.INVALID_JSON, "[]");
        assertRefused(BlueprintReason.MISSING_PAYLOAD, "{\"name\":\"x\"}");
        assertRefused(BlueprintReason.INVALID_SNBT, json("{{"));
        // The startpos is missing here.
        assertRefused(BlueprintReason.INVALID_POSITION, json("{endpos:{X:0,Y:0,Z:0},blockstatemap:[{Name:\"stone\"}],statelist:[I;0]}"));
        // The palette is refused when it is absent, when it is empty, or when an entry has no
        // Name.
        assertRefused(BlueprintReason.MISSING_PALETTE, json(BOX + "statelist:[I;0]}"));
        assertRefused(BlueprintReason.MISSING_PALETTE, json(BOX + "blockstatemap:[],statelist:[I;0]}"));
        assertRefused(BlueprintReason.MISSING_PALETTE, json(BOX + "blockstatemap:[{P:1}],statelist:[I;0]}"));
        assertRefused(BlueprintReason.MISSING_STATELIST, json(BOX + "blockstatemap:[{Name:\"stone\"}]}"));
        // The end lies below the start on X.
        assertRefused(BlueprintReason.INVERTED_BOX, json("X:-1,Y:0,Z:0", S, "0"));
        // Y:501 gives an axis 502 blocks long.
        assertRefused(BlueprintReason.AXIS_TOO_LARGE, json("X:0,Y:501,Z:0", S, "0"));
        // 501 x 1 x 201 = 100,701 cells.
        assertRefused(BlueprintReason.VOLUME_TOO_LARGE, json("X:500,Y:0,Z:200", S, "0"));
        // Two cells but only one statelist entry.
        assertRefused(BlueprintReason.STATELIST_LENGTH, json("X:1,Y:0,Z:0", S, "0"));
        // Index 1 against a palette with one entry.
        assertRefused(BlueprintReason.PALETTE_INDEX_OUT_OF_RANGE, json("X:1,Y:0,Z:0", S, "0,1"));
        // Uppercase ids are refused, while a bare name such as stone is read as minecraft:stone,
        // as the variants test shows.
        assertRefused(BlueprintReason.BAD_BLOCK_ID, json("X:0,Y:0,Z:0", "Minecraft:Stone", "0"));
        assertRefused(BlueprintReason.UNKNOWN_BLOCK, json("X:0,Y:0,Z:0", "minecraft:nope", "0"));
        // A region made only of cave_air counts as empty.
        assertRefused(BlueprintReason.EMPTY_REGION, json("X:1,Y:0,Z:0", "minecraft:cave_air", "0,0"));
        assertRefused(BlueprintReason.FLUID_PRESENT, json("X:0,Y:0,Z:0", "minecraft:water", "0"));

        // 501 x 1 x 200 = 100,200 cells, which matches the list length; export applies the volume
        // rule too.
        RegionSnapshot tooBig = RegionSnapshot.of(new BlockPos(501, 1, 200), Collections.nCopies(100_200, STONE));
        assertRefused(BlueprintReason.VOLUME_TOO_LARGE, () -> BlueprintIo.export(tooBig, "x"));
    }

    @Test
    void exportWritesBg2OrderAndImportsBack() throws Exception {
        // 2 x 2 x 3, Y-major
        RegionSnapshot region = RegionSnapshot.of(new BlockPos(2, 2, 3),
                List.of(STONE, DIRT, AIR, GLASS, STONE, AIR, AIR, DIRT, DIRT, GLASS, AIR, STONE));
        // The name is trimmed on export.
        JsonObject object = JsonParser.parseString(BlueprintIo.export(region, "  tower  ")).getAsJsonObject();
        assertEquals("tower", object.get("name").getAsString());
        // 12 cells less 4 air gives stone 3, dirt 3 and glass 2.
        assertEquals(JsonParser.parseString("{\"minecraft:stone\":3,\"minecraft:dirt\":3,\"minecraft:glass\":2}"), object.get("requiredItems"));
        CompoundTag tag = TagParser.parseTag(object.get("statePosArrayList").getAsString());
        int[] states = tag.getIntArray("statelist");
        for (int i = 0; i < 12; i++) {
            // The snapshot list runs Z fastest, then X, then Y, so cell i sits at x = i / 3 % 2, y
            // = i / 6 and z = i % 3. For example, i = 7 (dirt) is at 0,1,1 and is found at
            // statelist index (1 * 2 + 1) * 2 + 0 = 6.
            int x = i / 3 % 2;
            int y = i / 6;
            int z = i % 3;
            // BG2 scanline: X fastest, then Y, then Z
            assertEquals(NbtUtils.writeBlockState(region.stateAt(x, y, z)),
                    tag.getList("blockstatemap", Tag.TAG_COMPOUND).getCompound(states[(z * 2 + y) * 2 + x]));
        }
        BlueprintIo.Imported back = BlueprintIo.importDetails(object.toString(), registries);
        assertEquals(region, back.snapshot());
    }

    @Test
    void importsBg2PositionAndListVariants() {
        // A startpos given as a bare int array and an endpos wrapped in Pos are both accepted, and
        // the statelist may be a plain list. The corners 4,5,6 and 5,5,7 give a 2 x 1 x 2 box.
        RegionSnapshot imported = BlueprintIo.importDetails(json("{startpos:[I;4,5,6],endpos:{Pos:[I;5,5,7]},blockstatemap:"
                + "[{Name:\"stone\"},{Name:\"minecraft:dirt\"},{Name:\"glass\"},{Name:\"minecraft:air\"}],statelist:[0,1,2,3]}"), registries).snapshot();
        assertEquals(new BlockPos(2, 1, 2), imported.size());
        // X runs fastest, then Z, since Y has one layer, so indexes 0 to 3 land on 0,0,0, then
        // 1,0,0, then 0,0,1, then 1,0,1.
        assertEquals(List.of(STONE, DIRT, GLASS, AIR), List.of(imported.stateAt(0, 0, 0), imported.stateAt(1, 0, 0),
                imported.stateAt(0, 0, 1), imported.stateAt(1, 0, 1)));
    }

    @Test
    void requiredItemsCountNonAirCellsPerBlockNotPerState() {
        BlockState left = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, ChestType.LEFT);
        BlockState right = left.setValue(ChestBlock.TYPE, ChestType.RIGHT).setValue(ChestBlock.FACING, Direction.EAST);
        // Two chest halves with different states count as two chests under one item id. cave_air
        // and void_air are skipped like air.
        RegionSnapshot region = RegionSnapshot.of(new BlockPos(5, 1, 1),
                List.of(left, Blocks.CAVE_AIR.defaultBlockState(), right, Blocks.VOID_AIR.defaultBlockState(), STONE));
        JsonObject object = JsonParser.parseString(BlueprintIo.export(region, "c")).getAsJsonObject();
        assertEquals(JsonParser.parseString("{\"minecraft:chest\":2,\"minecraft:stone\":1}"), object.get("requiredItems"));

        // the declared counts are not trusted: import counts the cells again
        object.add("requiredItems", JsonParser.parseString("{\"minecraft:stone\":9}"));
        BlueprintIo.Imported back = BlueprintIo.importDetails(object.toString(), registries);
        assertEquals(Map.of("minecraft:chest", 2, "minecraft:stone", 1), back.requiredItems());
        // Each chest half keeps its own state through the round trip.
        assertEquals(List.of(left, right), List.of(back.snapshot().stateAt(0, 0, 0), back.snapshot().stateAt(2, 0, 0)));
    }
}
