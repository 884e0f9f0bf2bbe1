// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Writes values of {@code V} to a buffer {@code B} and reads them back. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return new StreamCodec<>() {
            @Override
            public O decode(B buffer) {
                return to.apply(self.decode(buffer));
            }

            @Override
            public void encode(B buffer, O value) {
                self.encode(buffer, from.apply(value));
            }
        };
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> factory) {
        return Fields.of(List.of(codec1), List.of(getter1), v -> factory.apply((T1) v[0]));
    }
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            BiFunction<T1, T2, C> factory) {
        return Fields.of(List.of(codec1, codec2), List.of(getter1, getter2), v -> factory.apply((T1) v[0], (T2) v[1]));
    }
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> factory) {
        return Fields.of(List.of(codec1, codec2, codec3), List.of(getter1, getter2, getter3), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2]));
    }
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> factory) {
        return Fields.of(List.of(codec1, codec2, codec3, codec4), List.of(getter1, getter2, getter3, getter4), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
    }
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return Fields.of(List.of(codec1, codec2, codec3, codec4, codec5), List.of(getter1, getter2, getter3, getter4, getter5), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
    }
    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return Fields.of(List.of(codec1, codec2, codec3, codec4, codec5, codec6), List.of(getter1, getter2, getter3, getter4, getter5, getter6), v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
    }

    /** The fields of a record written one after the other; {@code factory} makes the record of their values. */
    final class Fields {
        private Fields() {
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        static <B, C> StreamCodec<B, C> of(List<StreamCodec<? super B, ?>> codecs, List<Function<C, ?>> getters, Function<Object[], C> factory) {
            return new StreamCodec<>() {
                @Override
                public C decode(B buffer) {
                    Object[] values = new Object[codecs.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = codecs.get(i).decode(buffer);
                    }
                    return factory.apply(values);
                }

                @Override
                public void encode(B buffer, C value) {
                    for (int i = 0; i < codecs.size(); i++) {
                        ((StreamCodec) codecs.get(i)).encode(buffer, getters.get(i).apply(value));
                    }
                }
            };
        }
    }
}
