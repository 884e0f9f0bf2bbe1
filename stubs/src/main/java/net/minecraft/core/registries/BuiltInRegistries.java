// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The game's built-in registries; blocks and items fill themselves with the vanilla entries on first read. */
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final MappedRegistry<Block> BLOCK =
            register(new MappedRegistry<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"), () -> Blocks.AIR));
    public static final MappedRegistry<Item> ITEM =
            register(new MappedRegistry<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"), () -> Items.AIR));
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = register(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final MappedRegistry<DataComponentType<?>> DATA_COMPONENT_TYPE = register(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = register(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = register(new MappedRegistry<>(Registries.ENTITY_TYPE));
    public static final MappedRegistry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = register(new MappedRegistry<>(Registries.CHUNK_GENERATOR));

    static {
        BLOCK.onAdd(block -> block.getStateDefinition().getPossibleStates().forEach(Block.BLOCK_STATE_REGISTRY::add));
    }

    private BuiltInRegistries() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Registry<?>> T register(T registry) {
        REGISTRY.register((ResourceKey) ResourceKey.create((ResourceKey) REGISTRY.key(), registry.key().location()), registry);
        return registry;
    }
}
