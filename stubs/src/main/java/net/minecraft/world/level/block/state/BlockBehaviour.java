// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block, and the state base that forwards to it. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
    }

    /** Drops the block entity when the block is replaced by another. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.hasBlockEntity() && !state.is(next.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    /** The items of the block's loot table. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        // Both the state and the builder are ignored here, unlike Minecraft, which rolls the
        // block's loot table with the parameters the builder carries.
        return LootTable.dropsOf((Block) this);
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.air || properties.liquid ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.canOcclude ? getShape(state, level, pos) : Shapes.empty();
    }

    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Shade depends only on the occlusion flag here, whereas Minecraft gives 0.2 when the
        // collision shape is a full block.
        return properties.canOcclude && !properties.air ? 0.2F : 1.0F;
    }

    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) {
        return false;
    }

    protected FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    public static class Properties {
        boolean canOcclude = true;
        boolean air;
        boolean liquid;

        public static Properties of() {
            return new Properties();
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties air() {
            air = true;
            canOcclude = false;
            return this;
        }

        public Properties liquid() {
            liquid = true;
            canOcclude = false;
            return this;
        }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() {
            return owner;
        }

        public Holder<Block> getBlockHolder() {
            return BuiltInRegistries.BLOCK.getHolder(BuiltInRegistries.BLOCK.getResourceKey(owner).orElseThrow()).orElseThrow();
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean isAir() {
            return owner.properties().air;
        }

        public boolean hasBlockEntity() {
            return owner instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public boolean canOcclude() {
            return owner.properties().canOcclude;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public BlockState rotate(Rotation rotation) {
            return owner.rotate(asState(), rotation);
        }

        public RenderShape getRenderShape() {
            return owner.getRenderShape(asState());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return owner.getShape(asState(), level, pos);
        }

        public VoxelShape getFaceOcclusionShape(BlockGetter level, BlockPos pos, Direction direction) {
            // The direction is ignored here, so every face gets the whole occlusion shape, unlike
            // Minecraft, which gives the shape of the asked face.
            return owner.getOcclusionShape(asState(), level, pos);
        }

        public boolean skipRendering(BlockState adjacent, Direction direction) {
            return owner.skipRendering(asState(), adjacent, direction);
        }

        public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState neighbor, Direction direction) {
            return owner.hidesNeighborFace(level, pos, asState(), neighbor, direction);
        }

        public int getLightEmission(BlockGetter level, BlockPos pos) {
            return owner.getLightEmission(asState(), level, pos);
        }

        public float getShadeBrightness(BlockGetter level, BlockPos pos) {
            return owner.getShadeBrightness(asState(), level, pos);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public void onPlace(Level level, BlockPos pos, BlockState previous, boolean moving) {
            owner.onPlace(asState(), level, pos, previous, moving);
        }

        public void onRemove(Level level, BlockPos pos, BlockState next, boolean moving) {
            owner.onRemove(asState(), level, pos, next, moving);
        }

        public List<ItemStack> getDrops(LootParams.Builder builder) {
            return owner.getDrops(asState(), builder);
        }
    }
}
