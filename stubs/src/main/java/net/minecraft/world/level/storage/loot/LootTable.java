// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Block drops from {@code data/<ns>/loot_table/blocks/<id>.json} (item entries only); a block without a table
 * drops its own item.
 */
public final class LootTable {
    private LootTable() {
    }

    public static List<ItemStack> dropsOf(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream stream = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (stream == null) {
                // A missing table yields the block's own item here; in Minecraft it yields
                // nothing.
                ItemStack own = new ItemStack(block);
                return own.isEmpty() ? drops : List.of(own);
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject item = entry.getAsJsonObject();
                    // Only item entries count, one item each; conditions, functions, rolls and
                    // weights are ignored, though Minecraft applies them.
                    if ("minecraft:item".equals(item.get("type").getAsString())) {
                        drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.get("name").getAsString()))));
                    }
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return drops;
    }
}
