// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The vanilla blocks the stand-in game has. */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().air()));
    /**
     * Unlike Minecraft, these blocks get bare default properties, with no strength, sound or map
     * colour of their own.
     */
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(BlockBehaviour.Properties.of()));
    public static final Block LAVA = register("lava", new LiquidBlock(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new GlassBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block VOID_AIR = register("void_air", new AirBlock(BlockBehaviour.Properties.of().air()));
    public static final Block CAVE_AIR = register("cave_air", new AirBlock(BlockBehaviour.Properties.of().air()));
    public static final Block CACTUS = register("cactus", new CactusBlock(BlockBehaviour.Properties.of().noOcclusion()));
    public static final Block SUGAR_CANE = register("sugar_cane", new SugarCaneBlock(BlockBehaviour.Properties.of().noOcclusion()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    /** Air, cave air and void air. */
    public static final class AirBlock extends Block {
        AirBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected RenderShape getRenderShape(net.minecraft.world.level.block.state.BlockState state) {
            return RenderShape.INVISIBLE;
        }
    }

    /** Glass hides the faces it shares with glass. */
    public static final class GlassBlock extends Block {
        GlassBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected boolean skipRendering(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.block.state.BlockState adjacent, net.minecraft.core.Direction direction) {
            return adjacent.is(this);
        }
    }
}
