// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the stand-in game has: air and the block items of its blocks. */
public final class Items {
    /**
     * Only these eleven items exist here, unlike Minecraft's full item list.
     */
    public static final Item AIR = register("air", new AirItem(new Item.Properties()));
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE, new Item.Properties()));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(EntityType.COW, new Item.Properties()));

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    /** The item of nothing. */
    static final class AirItem extends Item {
        AirItem(Item.Properties properties) {
            super(properties);
        }
    }
}
