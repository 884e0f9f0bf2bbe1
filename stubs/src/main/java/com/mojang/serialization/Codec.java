// Stand-in for DataFixerUpper (not available here): only what this mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Encodes values of {@code A} through any {@link DynamicOps} and decodes them back. */
public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A codec from an encoder and a decoder of plain values. */
    static <A> Codec<A> of(Encoder<A> encoder, Decoder<A> decoder) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // This stub ignores the prefix; DataFixerUpper's primitive codecs merge into it
                // and fail on a non-empty one.
                return encoder.encode(input, ops);
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The remainder paired here is the whole input; DataFixerUpper's primitive codecs
                // return ops.empty() instead.
                return decoder.decode(ops, input).map(value -> Pair.of(value, input));
            }
        };
    }

    interface Encoder<A> {
        <T> DataResult<T> encode(A input, DynamicOps<T> ops);
    }

    interface Decoder<A> {
        <T> DataResult<A> decode(DynamicOps<T> ops, T input);
    }

    Codec<Integer> INT = of(new Encoder<>() {
        public <T> DataResult<T> encode(Integer input, DynamicOps<T> ops) {
            return DataResult.success(ops.createInt(input));
        }
    }, new Decoder<>() {
        public <T> DataResult<Integer> decode(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    });

    Codec<Boolean> BOOL = of(new Encoder<>() {
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops) {
            return DataResult.success(ops.createBoolean(input));
        }
    }, new Decoder<>() {
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }
    });

    Codec<String> STRING = of(new Encoder<>() {
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops) {
            return DataResult.success(ops.createString(input));
        }
    }, new Decoder<>() {
        public <T> DataResult<String> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    });

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                try {
                    return self.decode(ops, input).map(pair -> Pair.of(to.apply(pair.getFirst()), pair.getSecond()));
                } catch (RuntimeException error) {
                    // A throwing mapping function becomes an error result in this stub;
                    // DataFixerUpper's xmap lets the exception propagate.
                    return DataResult.error(error::toString);
                }
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.result().isEmpty()) {
                        return encoded;
                    }
                    out.add(encoded.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T element : (Iterable<T>) stream::iterator) {
                        DataResult<A> decoded = self.parse(ops, element);
                        if (decoded.result().isEmpty()) {
                            return DataResult.error(() -> decoded.error().orElse("bad element"));
                        }
                        out.add(decoded.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), input));
                });
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, java.util.Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name) : self.parse(ops, value);
            }

            @Override
            public <T> DataResult<java.util.Map<String, T>> encode(A input, DynamicOps<T> ops, java.util.Map<String, T> out) {
                return self.encodeStart(ops, input).map(value -> {
                    out.put(name, value);
                    return out;
                });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, java.util.Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
            }

            @Override
            public <T> DataResult<java.util.Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, java.util.Map<String, T> out) {
                return input.isEmpty() ? DataResult.success(out) : self.fieldOf(name).encode(input.get(), ops, out);
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        // Encoding here always writes the field, even when the value equals the fallback, which
        // DataFixerUpper leaves out.
        return optionalFieldOf(name).xmap(value -> value.orElse(fallback), Optional::of);
    }
}
