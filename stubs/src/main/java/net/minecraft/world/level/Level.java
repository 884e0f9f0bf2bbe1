// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.BlockCapability;

/** A dimension's blocks, kept in chunks that its chunk source loads or makes. */
public abstract class Level implements LevelReader, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType.value();
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    @Override
    public int getMinBuildHeight() {
        return dimensionType().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType().height();
    }

    public abstract RegistryAccess registryAccess();

    public abstract List<? extends Player> players();

    /** The chunk at chunk coordinates {@code x}, {@code z}, loaded or made if needed. */
    public LevelChunk getChunk(int x, int z) {
        return getChunkSource().getChunk(x, z, true);
    }

    public abstract long getGameTime();

    public abstract long getDayTime();

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        // Unlike Minecraft, only the build height is checked here; whether the chunk is loaded
        // plays no part.
        return !isOutsideBuildHeight(pos.getY());
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? Blocks.VOID_AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos.getY()) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public void removeBlockEntity(BlockPos pos) {
        getChunkAt(pos).removeBlockEntity(pos);
    }

    /** Sets a state; with {@link Block#UPDATE_CLIENTS} the change is sent to clients. False when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        BlockState previous = getChunkAt(pos).setBlockState(pos, state, false);
        if (previous == null) {
            return false;
        }
        // Only UPDATE_CLIENTS is acted on; unlike Minecraft, UPDATE_NEIGHBORS causes no neighbour
        // or shape updates.
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, previous, getBlockState(pos), flags);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean moving) {
        // Unlike Minecraft, this always leaves air, ignoring any fluid at pos and the moving flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /**
     * Sends nothing in this stub unless a subclass overrides it.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState previous, BlockState current, int flags) {
    }

    public boolean isDebug() {
        return false;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** NeoForge: the capability {@code capability} of the block at {@code pos}, or {@code null}. */
    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    @Override
    public float getShade(Direction direction, boolean shade) {
        return 1.0F;
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        // The resolver gets a null biome here, where Minecraft passes the biome at pos.
        return resolver.getColor(null, pos.getX(), pos.getZ());
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return getChunkSource().getLightEngine();
    }

    public abstract net.minecraft.world.level.chunk.ChunkSource getChunkSource();

    /**
     * Does nothing here; Minecraft closes the chunk source.
     */
    @Override
    public void close() throws java.io.IOException {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.location() + "]";
    }
}
