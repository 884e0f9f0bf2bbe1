// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/** A 27-slot chest; two side by side with the same facing join into a double chest. */
public class ChestBlock extends BaseEntityBlock {
    public static final MapCodec<ChestBlock> CODEC = simpleCodec(ChestBlock::new);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
    }

    @Override
    protected MapCodec<ChestBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, TYPE);
    }

    /** The side the other half of a double chest is on. */
    public static Direction getConnectedDirection(BlockState state) {
        Direction facing = state.getValue(FACING);
        return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
    }

    /** The chest's slots; for a half of a double chest, both halves' (the right half's first). */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // ignoreBlocked has no effect in this stub; in Minecraft a blocked chest, such as one
        // under a solid block, gives null.
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest)) {
            return null;
        }
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(getConnectedDirection(state));
            BlockState other = level.getBlockState(partner);
            // Unlike Minecraft, the partner's facing is not compared.
            if (other.is(block) && other.getValue(TYPE) == state.getValue(TYPE).getOpposite()
                    && level.getBlockEntity(partner) instanceof ChestBlockEntity half) {
                return state.getValue(TYPE) == ChestType.RIGHT ? new CompoundContainer(chest, half) : new CompoundContainer(half, chest);
            }
        }
        return chest;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getHorizontalDirection().getOpposite();
        ChestType type = ChestType.SINGLE;
        // Unlike Minecraft, sneaking always gives a single chest: sneak-clicking a single chest's
        // side does not join it, and there is no waterlogged property.
        if (!context.isSecondaryUseActive()) {
            if (partnerFacing(context, facing.getClockWise()) == facing) {
                type = ChestType.LEFT;
            } else if (partnerFacing(context, facing.getCounterClockWise()) == facing) {
                type = ChestType.RIGHT;
            }
        }
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    private static Direction partnerFacing(BlockPlaceContext context, Direction side) {
        BlockState neighbor = context.getLevel().getBlockState(context.getClickedPos().relative(side));
        return neighbor.getBlock() instanceof ChestBlock && neighbor.getValue(TYPE) == ChestType.SINGLE ? neighbor.getValue(FACING) : null;
    }

    /** A new half makes its single neighbour the other half. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState previous, boolean moving) {
        // Minecraft joins the neighbour through that neighbour's shape update; here the new half
        // sets it directly.
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(getConnectedDirection(state));
            BlockState other = level.getBlockState(partner);
            if (other.getBlock() instanceof ChestBlock && other.getValue(TYPE) == ChestType.SINGLE && other.getValue(FACING) == state.getValue(FACING)) {
                level.setBlock(partner, other.setValue(TYPE, state.getValue(TYPE).getOpposite()), UPDATE_ALL);
            }
        }
    }

    /** A removed half leaves its partner a single chest. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        // Likewise Minecraft splits the pair through the partner's shape update.
        if (!state.is(next.getBlock()) && state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos partner = pos.relative(getConnectedDirection(state));
            BlockState other = level.getBlockState(partner);
            if (other.getBlock() instanceof ChestBlock && other.getValue(TYPE) == state.getValue(TYPE).getOpposite()) {
                level.setBlock(partner, other.setValue(TYPE, ChestType.SINGLE), UPDATE_ALL);
            }
        }
        super.onRemove(state, level, pos, next, moving);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
