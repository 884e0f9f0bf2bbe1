package dev.melnerel.jpp.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Captures a live level into a {@link RegionSnapshot} over the selection between two corners.
 *
 * <p>Corner order is normalized through {@link RegionBox}, so the stored snapshot is always a
 * deterministic Y, X, Z ordered palette of the inclusive box. After reading the cells, capture
 * rejects palettes holding a Mimic or a block entity.</p>
 */
public final class RegionCapture {
  private RegionCapture() {
  }

  /**
   * Normalizes the two corners against the live level bounds and captures the selection.
   */
  public static RegionSnapshot capture(Level level, BlockPos cornerA, BlockPos cornerB) {
    Objects.requireNonNull(level, "level");
    Objects.requireNonNull(cornerA, "cornerA");
    Objects.requireNonNull(cornerB, "cornerB");
    // getMaxBuildHeight is passed as the exclusive upper bound that clampedY expects.
    return capture(level, normalizedBox(cornerA, cornerB, level.getMinBuildHeight(), level.getMaxBuildHeight()));
  }

  /**
   * Captures the palette of a box and enforces v1 safety on it.
   *
   * @throws MimicCopyRule.MimicInRegionException when any captured state is a Mimic
   * @throws BlockEntityRule.BlockEntityInRegionException when any captured state holds a block entity
   */
  public static RegionSnapshot capture(Level level, RegionBox box) {
    Objects.requireNonNull(level, "level");
    Objects.requireNonNull(box, "box");
    int sizeX = box.sizeX();
    int sizeY = box.sizeY();
    int sizeZ = box.sizeZ();

    // toIntExact throws ArithmeticException for a volume beyond int range before any cell is read;
    // otherwise the list is presized to the exact cell count.
    List<BlockState> cells = new ArrayList<>(Math.toIntExact(box.volume()));
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // Cells are appended in Y, X, Z order, and RegionSnapshot.of receives them in that order; the
    // rule scanners use the same order.
    for (int y = 0; y < sizeY; y++) {
      for (int x = 0; x < sizeX; x++) {
        for (int z = 0; z < sizeZ; z++) {
          cursor.set(box.minX() + x, box.minY() + y, box.minZ() + z);
          cells.add(level.getBlockState(cursor));
        }
      }
    }

    // The Mimic check runs first, so a box holding both a Mimic and a block entity reports the
    // Mimic, with its state attached.
    var firstMimic = MimicCopyRule.firstInPalette(cells);
    if (firstMimic.isPresent()) {
      throw new MimicCopyRule.MimicInRegionException(firstMimic.orElseThrow());
    }
    if (BlockEntityRule.containsBlockEntity(cells)) {
      throw new BlockEntityRule.BlockEntityInRegionException();
    }
    // The BlockPos here holds the three extents, not a world position.
    return RegionSnapshot.of(new BlockPos(sizeX, sizeY, sizeZ), cells);
  }

  public static RegionBox normalizedBox(
      BlockPos cornerA,
      BlockPos cornerB,
      int minBuildHeight,
      int maxBuildHeight
  ) {
    return normalizedBox(
        cornerA.getX(),
        cornerA.getY(),
        cornerA.getZ(),
        cornerB.getX(),
        cornerB.getY(),
        cornerB.getZ(),
        minBuildHeight,
        maxBuildHeight
    );
  }

  public static RegionBox normalizedBox(
      int ax,
      int ay,
      int az,
      int bx,
      int by,
      int bz,
      int minBuildHeight,
      int maxBuildHeight
  ) {
    return RegionBox.normalizedCaptureBox(ax, ay, az, bx, by, bz, minBuildHeight, maxBuildHeight);
  }

  /**
   * Cell count between two corners clipped to a level's vertical build bounds, the same box a
   * capture would read, computed without allocating a snapshot.
   */
  public static long volumeOf(BlockPos cornerA, BlockPos cornerB, int minBuildHeight, int maxBuildHeight) {
    // Uses the same normalization as capture, so with the same build bounds the count equals the
    // captured palette length.
    return normalizedBox(cornerA, cornerB, minBuildHeight, maxBuildHeight).volume();
  }
}
