/*
 * Packs 4096 palette indices into a long array at a variable bit width, with index 0 reserved for
 * empty. The ids map, palette list and counts stay in step: each live entry has its id and a count
 * of the positions using it. An entry whose count reaches zero is nulled and its id is reused by
 * the next new target. The width grows one bit at a time and never shrinks in place; snapshot()
 * produces a compacted copy at the smallest width. There is no synchronization here, and
 * MimicChunkImpl calls it under its own lock.
 */
package dev.melnerel.jpp.mimic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MimicSectionImpl<T> implements MimicSection<T> {
    private final Map<T, Integer> ids = new HashMap<>();
    private final List<T> palette = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();
    private int bits = 1;
    /**
     * Starts at 4096*1/64 = 64 longs.
     */
    private long[] words = new long[(SIZE * bits + 63) / 64];
    /**
     * Number of non-empty positions.
     */
    private int size;

    public MimicSectionImpl() {
        // Entry 0 is the empty value and is never put in ids.
        palette.add(null);
        counts.add(0);
    }

    public MimicSectionImpl(Snapshot<T> snapshot) {
        this();
        for (T target : snapshot.palette()) {
            // Snapshot entries get ids from 1 upward, matching the remap in snapshot().
            if (ids.putIfAbsent(target, palette.size()) != null) throw new IllegalArgumentException("Duplicate mimic palette entry");
            palette.add(target);
            counts.add(0);
        }
        bits = snapshot.bits();
        words = snapshot.words();
        for (int position = 0; position < SIZE; position++) {
            int id = read(words, bits, position);
            // The bit width can encode more ids than the palette holds, e.g. 2 bits with 2 entries
            // can read 3, so such data is rejected.
            if (id >= palette.size()) throw new IllegalArgumentException("Mimic palette index out of bounds");
            if (id != 0) {
                counts.set(id, counts.get(id) + 1);
                size++;
            }
        }
    }

    @Override
    public T get(int position) {
        check(position);
        return palette.get(read(words, bits, position));
    }

    @Override
    public boolean set(int position, T target) {
        check(position);
        int old = read(words, bits, position);
        // Writing the current value, including null over an empty slot, is a no-op that returns
        // false.
        if (Objects.equals(palette.get(old), target)) return false;
        if (old != 0) {
            int left = counts.get(old) - 1;
            counts.set(old, left);
            // The last use is gone, so the id is freed for reuse.
            if (left == 0) {
                ids.remove(palette.get(old));
                palette.set(old, null);
            }
            size--;
        }
        int next = 0;
        if (target != null) {
            Integer existing = ids.get(target);
            if (existing != null) {
                next = existing;
            } else {
                next = 1;
                while (next < palette.size() && palette.get(next) != null) next++;
                if (next == palette.size()) {
                    palette.add(target);
                    counts.add(0);
                } else {
                    palette.set(next, target);
                }
                ids.put(target, next);
                // Growth example: 1 bit holds ids 0–1, so a second distinct target with id 2
                // forces every position to be rewritten at 2 bits into 128 longs.
                if (next >= 1 << bits) {
                    int nextBits = bits + 1;
                    long[] expanded = new long[(SIZE * nextBits + 63) / 64];
                    for (int pos = 0; pos < SIZE; pos++) write(expanded, nextBits, pos, read(words, bits, pos));
                    words = expanded;
                    bits = nextBits;
                }
            }
            counts.set(next, counts.get(next) + 1);
            size++;
        }
        write(words, bits, position, next);
        return true;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Snapshot<T> snapshot() {
        List<T> compact = new ArrayList<>();
        // Freed ids and the empty id keep the default 0, so they map to empty.
        int[] remap = new int[palette.size()];
        for (int id = 1; id < palette.size(); id++) if (palette.get(id) != null) {
            compact.add(palette.get(id));
            remap[id] = compact.size();
        }
        // The width is the bit length of the highest compact id: 3 entries need 2 bits, 4 need 3,
        // and 0 still use 1.
        int compactBits = Math.max(1, 32 - Integer.numberOfLeadingZeros(compact.size()));
        long[] compactWords = new long[(SIZE * compactBits + 63) / 64];
        for (int position = 0; position < SIZE; position++) {
            write(compactWords, compactBits, position, remap[read(words, bits, position)]);
        }
        return new Snapshot<>(compact, compactBits, compactWords);
    }

    private static void check(int position) {
        if (position < 0 || position >= SIZE) throw new IndexOutOfBoundsException(position);
    }

    private static int read(long[] data, int bits, int position) {
        int start = position * bits;
        int word = start >>> 6;
        int shift = start & 63;
        // A value may straddle two longs; 3 bits at position 21 start at bit 63, taking one bit
        // from word 0 and two from word 1.
        long value = data[word] >>> shift;
        if (shift + bits > 64) value |= data[word + 1] << (64 - shift);
        return (int) (value & (1L << bits) - 1L);
    }

    private static void write(long[] data, int bits, int position, int id) {
        int start = position * bits;
        int word = start >>> 6;
        int shift = start & 63;
        long mask = (1L << bits) - 1L;
        // Clears the slot's bits, then ORs in the id; the id is not masked, so it must fit in
        // bits.
        data[word] = data[word] & ~(mask << shift) | ((long) id << shift);
        if (shift + bits > 64) {
            int remaining = shift + bits - 64;
            // The id's high part goes into the low remaining bits of the next word.
            data[word + 1] = data[word + 1] & ~((1L << remaining) - 1L) | ((long) id >>> (64 - shift));
        }
    }
}
