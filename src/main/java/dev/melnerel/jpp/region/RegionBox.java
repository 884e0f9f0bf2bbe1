package dev.melnerel.jpp.region;

/**
 * Axis-aligned block selection stored as its inclusive lower corner and a size per axis.
 *
 * <p>{@link #ofCorners} accepts corners in any order and normalizes them to the lower corner
 * and extent. Each size is validated by {@code TilingMath.requirePeriod}.</p>
 */
public record RegionBox(int minX, int minY, int minZ, int sizeX, int sizeY, int sizeZ) {
  /**
   * Every construction path, including ofCorners and clampedY, runs these checks, so each size
   * passes requirePeriod.
   */
  public RegionBox {
    TilingMath.requirePeriod(sizeX, "X");
    TilingMath.requirePeriod(sizeY, "Y");
    TilingMath.requirePeriod(sizeZ, "Z");
  }

  /**
   * Builds the box spanned by two arbitrary corners, normalizing to inclusive bounds.
   */
  public static RegionBox ofCorners(int ax, int ay, int az, int bx, int by, int bz) {
    // Corners x=5 and x=2 give minX 2 and sizeX 4; the +1 makes both corners inclusive.
    return new RegionBox(
        Math.min(ax, bx),
        Math.min(ay, by),
        Math.min(az, bz),
        Math.abs(ax - bx) + 1,
        Math.abs(ay - by) + 1,
        Math.abs(az - bz) + 1
    );
  }

  /**
   * Capture geometry from arbitrary corners, with its Y interval clipped to the level's build
   * range via {@link #clampedY(int, int)}.
   */
  public static RegionBox normalizedCaptureBox(
      int ax,
      int ay,
      int az,
      int bx,
      int by,
      int bz,
      int minBuildHeight,
      int maxBuildHeightExclusive
  ) {
    return ofCorners(ax, ay, az, bx, by, bz).clampedY(minBuildHeight, maxBuildHeightExclusive);
  }

  /**
   * Clips the Y interval to the build range. A box lying wholly outside the range collapses to a
   * single layer at the nearest in-range Y.
   */
  public RegionBox clampedY(int minBuildHeight, int maxBuildHeightExclusive) {
    // With an exclusive top of 320, the highest usable Y is 319.
    int topInclusive = maxBuildHeightExclusive - 1;
    int lo = minY;
    int hi = maxY();
    // With range -64..319, a box at y 400..410 collapses to one layer at 319 and one at -100..-90
    // collapses to -64. Math.max keeps the clamp's upper bound from falling below its lower bound.
    if (hi < minBuildHeight || lo > topInclusive) {
      int only = TilingMath.clamp(lo, minBuildHeight, Math.max(minBuildHeight, topInclusive));
      return new RegionBox(minX, only, minZ, sizeX, 1, sizeZ);
    }
    // Partial overlap is trimmed: y -70..10 with a floor of -64 becomes -64..10, sizeY 75.
    int newLo = Math.max(lo, minBuildHeight);
    int newHi = Math.min(hi, topInclusive);
    return new RegionBox(minX, newLo, minZ, sizeX, newHi - newLo + 1, sizeZ);
  }

  public int maxX() {
    return minX + sizeX - 1;
  }

  public int maxY() {
    return minY + sizeY - 1;
  }

  public int maxZ() {
    return minZ + sizeZ - 1;
  }

  /**
   * Total cell count, computed as a long so large boxes do not overflow.
   */
  public long volume() {
    // Casting before multiplying matters: 1000 * 1000 * 3000 is 3,000,000,000, beyond int range.
    return (long) sizeX * sizeY * sizeZ;
  }

  public boolean contains(int x, int y, int z) {
    return x >= minX && x <= maxX()
        && y >= minY && y <= maxY()
        && z >= minZ && z <= maxZ();
  }

  /**
   * Canonical local index for an absolute position inside this box.
   */
  public int localIndex(int x, int y, int z) {
    // Cells outside the box are rejected instead of mapping onto the index of some other cell.
    if (!contains(x, y, z)) {
      throw new IndexOutOfBoundsException("Cell (" + x + "," + y + "," + z + ") outside " + this);
    }
    return TilingMath.flatIndex(x - minX, y - minY, z - minZ, sizeX, sizeY, sizeZ);
  }
}
