/*
 * Detects Mimic blocks in a palette of block states or in a level box, and builds the chat
 * messages that refuse them as region material. RegionCapture calls firstInPalette on its captured
 * cells and throws MimicInRegionException carrying the first Mimic state it finds.
 */
package dev.melnerel.jpp.region;

import dev.melnerel.jpp.block.MimicBlock;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure region-capture policy for Mimic state in saved regions.
 *
 * <p>Any Mimic block, whatever its slot, is refused as region material.</p>
 */
public final class MimicCopyRule {
  private MimicCopyRule() {
  }

  public static boolean isMimic(BlockState state) {
    // A state counts as a Mimic by its block class alone, so a Mimic in any slot matches.
    return state.getBlock() instanceof MimicBlock;
  }

  public static boolean containsMimic(List<BlockState> palette) {
    // Delegates to firstInPalette, so an empty palette yields false.
    return firstInPalette(palette).isPresent();
  }

  public static Optional<BlockState> firstInPalette(List<BlockState> palette) {
    for (BlockState state : palette) {
      if (isMimic(state)) {
        return Optional.of(state);
      }
    }
    return Optional.empty();
  }

  /**
   * The scan walks offsets from the lower corner in Y, then X, then Z order, the same order
   * RegionCapture reads cells in. For a 2x1x2 box the x,z offsets are visited as (0,0), (0,1),
   * (1,0), (1,1).
   */
  public static Optional<BlockPos> firstMimic(Level level, RegionBox box) {
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int y = 0; y < box.sizeY(); y++) {
      for (int x = 0; x < box.sizeX(); x++) {
        for (int z = 0; z < box.sizeZ(); z++) {
          cursor.set(box.minX() + x, box.minY() + y, box.minZ() + z);
          if (isMimic(level.getBlockState(cursor))) {
            // The cursor is reused on each step, so an immutable copy is returned.
            return Optional.of(cursor.immutable());
          }
        }
      }
    }
    return Optional.empty();
  }

  public static Component refusal() {
    return Component.translatable("justplatformplacer.chat.region.has_dimension_mimic");
  }

  /**
   * Slot 0 gets the plain Mimic refusal; any other slot gets the dimension refusal.
   */
  public static Component refusal(BlockState state) {
    return MimicBlock.slotOf(state) != 0
        ? refusal()
        : Component.translatable("justplatformplacer.chat.region.has_mimic");
  }

  public static Component savedRegionRefusal() {
    return Component.translatable("justplatformplacer.chat.placement.has_dimension_mimic");
  }

  public static final class MimicInRegionException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;
    /**
     * The offending state is exposed by state() and can be passed to refusal(BlockState) to choose
     * a message by slot.
     */
    private final BlockState state;

    public MimicInRegionException(BlockState state) {
      super("Mimic cannot be a copy source: " + state);
      this.state = state;
    }

    public BlockState state() {
      return state;
    }
  }
}
