package dev.melnerel.jpp.region;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure fluid-block policy for the reusable-region v1 material model.
 *
 * <p>A state counts as fluid when its block is a {@link LiquidBlock}.</p>
 *
 * <p>This rule inspects a block state's block identity only.</p>
 */
public final class FluidRule {
  private FluidRule() {
  }

  /**
   * {@code true} when the state belongs to a fluid block.
   */
  public static boolean isFluid(BlockState state) {
    // Only blocks that are a LiquidBlock count, so a state that holds a fluid while its block is
    // some other class is not reported.
    return state.getBlock() instanceof LiquidBlock;
  }

  /**
   * {@code true} when any palette state belongs to a fluid block.
   */
  public static boolean containsFluid(List<BlockState> palette) {
    // An empty palette yields false.
    for (BlockState state : palette) {
      if (isFluid(state)) {
        return true;
      }
    }
    return false;
  }

  /**
   * First fluid-bearing position inside the box, scanned in deterministic
   * Y, then X, then Z order, or empty when none is present.
   */
  public static Optional<BlockPos> firstFluid(Level level, RegionBox box) {
    // Scans Y, then X, then Z with one reused cursor, and copies the hit with immutable() so the
    // caller gets a fixed position.
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int y = box.minY(); y <= box.maxY(); y++) {
      for (int x = box.minX(); x <= box.maxX(); x++) {
        for (int z = box.minZ(); z <= box.maxZ(); z++) {
          cursor.set(x, y, z);
          if (isFluid(level.getBlockState(cursor))) {
            return Optional.of(cursor.immutable());
          }
        }
      }
    }
    return Optional.empty();
  }

  /**
   * User-facing refusal naming the position and fluid block that make the selection
   * invalid, so the offending fluid cell is easy to edit or remove.
   */
  public static Component refusal(Level level, BlockPos pos) {
    return Component.translatable(
        "justplatformplacer.chat.region.has_fluid",
        pos.toShortString(),
        level.getBlockState(pos).getBlock().getName()
    );
  }

  /**
   * Thrown when a fluid block is found in a region palette.
   */
  public static final class FluidInRegionException extends IllegalArgumentException {
    /**
     * Carries no position; firstFluid supplies one for the refusal message.
     */
    public FluidInRegionException() {
      super("Region palette contains a fluid block");
    }
  }
}
