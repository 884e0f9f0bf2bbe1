/*
 * Describes a fixed 4096-slot store indexed through a palette, and Snapshot, a validated copy used
 * to move section contents between stores and into saves.
 */
package dev.melnerel.jpp.mimic;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public interface MimicSection<T> {
    /**
     * One slot for each block of a 16×16×16 section.
     */
    int SIZE = 16 * 16 * 16;

    T get(int position);
    boolean set(int position, T target);
    int size();
    Snapshot<T> snapshot();

    record Snapshot<T>(List<T> palette, int bits, long[] words) {
        /**
         * The palette excludes the empty entry 0, so ids run 1 to palette.size() and 1<<bits must
         * exceed that count. Example: 3 entries need 2 bits and 4096*2/64 = 128 words.
         */
        public Snapshot {
            palette = List.copyOf(palette);
            words = words.clone();
            if (palette.size() > SIZE || bits < 1 || bits > 13 || 1 << bits <= palette.size()
                    || words.length != (SIZE * bits + 63) / 64) {
                throw new IllegalArgumentException("Invalid mimic section snapshot");
            }
        }

        @Override
        public long[] words() {
            return words.clone();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Snapshot<?> value
                    && bits == value.bits && palette.equals(value.palette) && Arrays.equals(words, value.words);
        }

        @Override
        public int hashCode() {
            return Objects.hash(palette, bits, Arrays.hashCode(words));
        }
    }
}
