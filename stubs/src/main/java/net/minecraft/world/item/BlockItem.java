// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Places its block where it is used, then tells the block who placed it. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        BlockPos pos = place.getClickedPos();
        // Only air or a fluid source counts as free here, while the game replaces any replaceable
        // block, checks collisions and plays a placing sound.
        if (!level.getBlockState(pos).isAir() && !level.getBlockState(pos).getFluidState().isSource()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !level.setBlock(pos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }
        BlockState placed = level.getBlockState(pos);
        Player player = place.getPlayer();
        block.setPlacedBy(level, pos, placed, player, place.getItemInHand());
        if (player == null || !player.getAbilities().instabuild) {
            place.getItemInHand().shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
