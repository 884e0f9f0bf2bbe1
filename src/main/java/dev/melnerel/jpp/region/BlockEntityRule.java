package dev.melnerel.jpp.region;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure block-entity policy for the reusable-region v1 material model.
 *
 * <p>A block is "holding a block entity" exactly when
 * {@code BlockState#hasBlockEntity()} reports {@code true}.
 *
 * <p>This rule inspects block *payload* identity (does this state own
 * a block entity?). It operates on a single {@link BlockState}, a raw palette, or
 * the block states of a level box, so it never scans loaded chunk block entities.</p>
 */
public final class BlockEntityRule {
  private BlockEntityRule() {
  }

  /**
   * {@code true} when one block state owns block-entity payload.
   */
  public static boolean holdsBlockEntity(BlockState state) {
    return state.hasBlockEntity();
  }

  /**
   * {@code true} when any palette state owns block-entity payload.
   */
  public static boolean containsBlockEntity(List<BlockState> palette) {
    // An empty palette holds no block entity and yields false.
    for (BlockState state : palette) {
      if (holdsBlockEntity(state)) {
        return true;
      }
    }
    return false;
  }

  /**
   * First block-entity-bearing position inside the box, scanned in deterministic
   * Y, then X, then Z order, or empty when none is present.
   *
   * <p>Scans the level's block *states* at the box positions, so it does not walk
   * the chunk block-entity maps.</p>
   */
  public static Optional<BlockPos> firstBlockEntity(Level level, RegionBox box) {
    // One cursor is reused for every cell, so a hit is copied with immutable() before it is
    // returned; handing out the cursor itself would give the caller a mutable position.
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // Y is outermost, then X, then Z, the same order RegionCapture fills its palette, so the first
    // position found is also the first offending palette cell.
    for (int y = box.minY(); y <= box.maxY(); y++) {
      for (int x = box.minX(); x <= box.maxX(); x++) {
        for (int z = box.minZ(); z <= box.maxZ(); z++) {
          cursor.set(x, y, z);
          if (holdsBlockEntity(level.getBlockState(cursor))) {
            return Optional.of(cursor.immutable());
          }
        }
      }
    }
    return Optional.empty();
  }

  /**
   * User-facing refusal naming the position and block that owns block-entity
   * payload, so the offending cell is easy to edit or clear.
   */
  public static Component refusal(Level level, BlockPos pos) {
    // The block name is read from the level again when the message is built, so it reflects the
    // state at that moment.
    return Component.translatable(
        "justplatformplacer.chat.region.has_block_entity",
        pos.toShortString(),
        level.getBlockState(pos).getBlock().getName()
    );
  }

  /**
   * First block-entity-bearing state in a palette, or empty when none is present.
   */
  public static Optional<BlockState> firstInPalette(List<BlockState> palette) {
    for (BlockState state : palette) {
      if (holdsBlockEntity(state)) {
        return Optional.of(state);
      }
    }
    return Optional.empty();
  }

  /**
   * User-facing refusal for a saved region, naming the block that owns
   * block-entity payload.
   */
  public static Component savedRegionRefusal(BlockState state) {
    return Component.translatable(
        "justplatformplacer.chat.placement.has_block_entity",
        state.getBlock().getName()
    );
  }

  /**
   * Thrown when a block-entity block is found in a captured palette.
   */
  public static final class BlockEntityInRegionException extends IllegalArgumentException {
    /**
     * Carries neither position nor state; callers that need the offending block use firstInPalette
     * or firstBlockEntity.
     */
    public BlockEntityInRegionException() {
      super("Region palette contains a block with a block entity");
    }
  }
}
