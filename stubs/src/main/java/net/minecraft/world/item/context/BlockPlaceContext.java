// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** Placing a block: into the clicked block if it can be replaced, else next to the clicked face. */
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        BlockPos clicked = context.getClickedPos();
        this.relativePos = context.getLevel().getBlockState(clicked).isAir() ? clicked : clicked.relative(context.getClickedFace());
    }

    @Override
    public BlockPos getClickedPos() {
        return relativePos;
    }
}
