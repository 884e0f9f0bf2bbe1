// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** A flat world: bedrock at the bottom, then two layers of dirt and one of grass. */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * The layers are fixed here instead of coming from flat-world settings as they do in
     * Minecraft.
     */
    private static final List<Block> LAYERS = List.of(Blocks.BEDROCK, Blocks.DIRT, Blocks.DIRT, Blocks.GRASS_BLOCK);

    public FlatLevelSource(Holder<Biome> biome) {
        super(new FixedBiomeSource(biome));
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // This throws here, whereas Minecraft returns the flat generator's codec so a flat world
        // can be saved.
        throw new UnsupportedOperationException("The flat world is not saved");
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int layer = 0; layer < LAYERS.size(); layer++) {
            BlockState state = LAYERS.get(layer).defaultBlockState();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    chunk.setBlockState(pos.set(chunk.getPos().getMinBlockX() + x, chunk.getMinBuildHeight() + layer, chunk.getPos().getMinBlockZ() + z), state, false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /** The first free height above the layers. */
    public int surfaceY(LevelHeightAccessor level) {
        return level.getMinBuildHeight() + LAYERS.size();
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager,
            ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return -63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState random) {
        return new NoiseColumn(heightAccessor.getMinBuildHeight(), LAYERS.stream().map(Block::defaultBlockState).toArray(BlockState[]::new));
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState random) {
        return surfaceY(heightAccessor);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
