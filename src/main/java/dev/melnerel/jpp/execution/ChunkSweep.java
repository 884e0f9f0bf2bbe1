/*
 * Walks the 16-block chunk grid that covers an x/z footprint, one chunk per step, moving along x
 * first and then z. Every accessor derives the current chunk and its clipped rectangle from the
 * single index. A caller reads x(), z(), width() and depth(), then calls advance().
 */
package dev.melnerel.jpp.execution;

/**
 * Cursor over the chunks covering an absolute footprint, row by row
 * along x. Each step exposes the part of the current chunk that lies
 * inside the footprint.
 */
public final class ChunkSweep {
    private final int originX;
    private final int originZ;
    private final long endX;
    private final long endZ;
    private final int firstX;
    private final int firstZ;
    private final long chunksX;
    private final long total;
    private long index;

    public ChunkSweep(int originX, int originZ, long footprintX, long footprintZ) {
        if (footprintX <= 0L || footprintZ <= 0L) {
            throw new IllegalArgumentException("Empty chunk sweep");
        }

        this.originX = originX;
        this.originZ = originZ;
        // addExact throws ArithmeticException rather than letting the end coordinate wrap.
        this.endX = Math.addExact(originX, footprintX);
        this.endZ = Math.addExact(originZ, footprintZ);
        this.firstX = Math.floorDiv(originX, 16);
        this.firstZ = Math.floorDiv(originZ, 16);
        // Chunks per row run from the first chunk to the chunk of the last covered column. For
        // example, origin -3 and footprint 20 give end 17, so chunks -1 to 1, which is 3.
        this.chunksX = Math.floorDiv(endX - 1L, 16) - firstX + 1L;
        this.total = Math.multiplyExact(chunksX, Math.floorDiv(endZ - 1L, 16) - firstZ + 1L);
    }

    public long total() {
        return total;
    }

    public long done() {
        return index;
    }

    public boolean finished() {
        return index >= total;
    }

    public int chunkX() {
        return firstX + (int) (index % chunksX);
    }

    public int chunkZ() {
        return firstZ + (int) (index / chunksX);
    }

    public int x() {
        // The first chunk of a row starts at the origin; later chunks start at their own chunk
        // edge.
        return (int) Math.max(originX, chunkX() * 16L);
    }

    public int z() {
        return (int) Math.max(originZ, chunkZ() * 16L);
    }

    /** Extent along x of the current chunk's part of the footprint. */
    public int width() {
        // (chunkX()+1)*16 is the next chunk's edge. With end 17 in chunk 1, min(17, 32) - 16
        // leaves 1 column.
        return (int) (Math.min(endX, (chunkX() + 1) * 16L) - x());
    }

    public int depth() {
        return (int) (Math.min(endZ, (chunkZ() + 1) * 16L) - z());
    }

    public int columns() {
        return width() * depth();
    }

    public void advance() {
        if (finished()) {
            throw new IllegalStateException("Sweep exhausted");
        }

        index++;
    }
}
