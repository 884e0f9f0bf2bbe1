package dev.melnerel.jpp.block;

import dev.melnerel.jpp.dimension.MimicTables;
import dev.melnerel.jpp.mimic.MimicTargets;
import dev.melnerel.jpp.registry.JPPBlocks;
import dev.melnerel.jpp.registry.JPPDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A block that stands in for a target block state kept in {@link MimicTargets}: it takes the target's face
 * culling, light and shading, and its item carries the target along when dropped or picked.
 */
public final class MimicBlock extends Block {
    /** Slot from {@link MimicTables}; a block placed by a player is reset to 0. */
    public static final IntegerProperty SLOT = IntegerProperty.create("jpp_slot", 0, MimicTables.CAPACITY);

    /**
     * The default state carries slot 0, the same slot a player-placed mimic is reset to.
     */
    public MimicBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(SLOT, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SLOT);
    }

    /** The mimic state carrying the slot that {@link MimicTables} assigns to {@code index}. */
    public static BlockState withSlot(int index) {
        return JPPBlocks.MIMIC_BLOCK.get().defaultBlockState().setValue(SLOT, MimicTables.slotOf(index));
    }

    public static int slotOf(@Nullable BlockState state) {
        // A null state, or one without the property, counts as slot 0.
        return state != null && state.hasProperty(SLOT) ? state.getValue(SLOT) : 0;
    }

    /** The real block a mimic at {@code pos} is standing in for, or {@code null} if there is none. */
    @Nullable
    public static BlockState targetAt(@Nullable BlockState state, BlockGetter level, BlockPos pos) {
        return usable(MimicTargets.INSTANCE.get(state, level, pos));
    }

    /** Rejects missing, air and mimic targets. */
    @Nullable
    private static BlockState usable(@Nullable BlockState target) {
        // Mimic targets are rejected, so a lookup never resolves to another mimic and neighbour
        // resolution stops after one step.
        return (target == null || target.isAir() || target.getBlock() instanceof MimicBlock) ? null : target;
    }

    @Override
    public void setPlacedBy(
            Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The slot reset must come before the target is stored. The state change runs onRemove,
        // which clears the store whenever the slot differs.
        if (slotOf(state) != 0) {
            level.setBlock(pos, state.setValue(SLOT, 0), Block.UPDATE_ALL);
        }
        MimicTargets.INSTANCE.set(level, pos, stack.get(JPPDataComponents.MIMIC_TARGET.get()));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The context is ignored, so every placed mimic starts at slot 0.
        return defaultBlockState();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // A slot change counts as removal too, so the stored target is dropped.
        if (!state.is(next.getBlock()) || slotOf(state) != slotOf(next)) {
            MimicTargets.INSTANCE.remove(level, pos);
        }
        super.onRemove(state, level, pos, next, moving);
    }

    /** Our own drops, with the mimicked target attached to the mimic item. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = super.getDrops(state, builder);
        // ORIGIN is a position vector; containing rounds it down to the block it lies in.
        BlockPos pos = BlockPos.containing(builder.getParameter(LootContextParams.ORIGIN));
        // By the time drops are built onRemove has already cleared the store, so for slot 0 read the
        // entry it just released; otherwise fall back to a live lookup.
        BlockState target = slotOf(state) == 0 ? usable(MimicTargets.INSTANCE.removed(builder.getLevel(), pos)) : null;
        // Non-zero slots, or a slot 0 with no released entry, read the store directly instead.
        if (target == null) {
            target = targetAt(state, builder.getLevel(), pos);
        }
        if (target == null) {
            return drops;
        }
        for (ItemStack drop : drops) {
            // Only the mimic item gets the target; any other loot drops are left as they are.
            if (drop.is(this.asItem())) {
                drop.set(JPPDataComponents.MIMIC_TARGET.get(), target);
            }
        }
        return drops;
    }

    /** Pick-block keeps the mimicked target on the returned stack. */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        ItemStack stack = super.getCloneItemStack(level, pos, state);
        BlockState target = targetAt(state, level, pos);
        if (target != null && !stack.isEmpty()) {
            stack.set(JPPDataComponents.MIMIC_TARGET.get(), target);
        }
        return stack;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // With an empty occlusion shape, the block's own shape never culls anything. Culling goes
        // through hidesNeighborFace instead.
        return Shapes.empty();
    }

    /**
     * Face culling is decided by the mimicked targets on both sides. A neighbouring mimic is resolved to its
     * own target through the world.
     */
    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(
            BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction direction) {
        BlockState target = targetAt(state, level, pos);
        if (target == null) {
            return false;
        }
        BlockPos neighborPos = pos.relative(direction);
        BlockState neighbor =
                neighborState.getBlock() instanceof MimicBlock ? targetAt(neighborState, level, neighborPos) : neighborState;
        if (neighbor == null) {
            return false;
        }
        // The neighbour's own skip rule is checked first.
        if (neighbor.skipRendering(target, direction.getOpposite())) {
            return true;
        }
        // For two occluding blocks, hide the face only if our face covers the neighbour's whole face.
        if (target.canOcclude() && neighbor.canOcclude()) {
            VoxelShape ours = target.getFaceOcclusionShape(level, pos, direction);
            VoxelShape theirs = neighbor.getFaceOcclusionShape(level, neighborPos, direction.getOpposite());
            // ONLY_FIRST keeps the part of their face that ours does not cover. If nothing is
            // left, the face is fully covered. An empty neighbour face is never hidden.
            return !theirs.isEmpty() && !Shapes.joinIsNotEmpty(theirs, ours, BooleanOp.ONLY_FIRST);
        }
        // For non-occluding targets, the decision is left to the target block itself.
        return target.hidesNeighborFace(level, pos, neighbor, direction);
    }

    /** Light emission follows the mimicked target, so it is looked up per position. */
    @Override
    public boolean hasDynamicLightEmission(BlockState state) {
        return true;
    }

    @Override
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState target = targetAt(state, level, pos);
        return target == null ? 0 : target.getLightEmission(level, pos);
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        BlockState target = targetAt(state, level, pos);
        // Without a target, the block keeps its own shading.
        return target == null ? super.getShadeBrightness(state, level, pos) : target.getShadeBrightness(level, pos);
    }
}
