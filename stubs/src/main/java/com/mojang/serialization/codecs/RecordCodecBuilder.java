// Stand-in for DataFixerUpper (not available here): only what this mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function7;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Function;

/** One field of a record codec: how to read it from a map and how to get it from the record. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    <T> F read(DynamicOps<T> ops, Map<String, T> input) {
        return codec.decode(ops, input).result().orElseThrow(() -> new Failure(codec.decode(ops, input).error().orElse("")));
    }

    <T> boolean write(O value, DynamicOps<T> ops, Map<String, T> out) {
        DataResult<Map<String, T>> result = codec.encode(getter.apply(value), ops, out);
        if (!result.isSuccess()) {
            throw new Failure(result.error().orElse(""));
        }
        return true;
    }

    private static final class Failure extends RuntimeException {
        Failure(String message) {
            super(message);
        }
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new P1<>(t1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(t1, t2);
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            return new P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            return new P6<>(t1, t2, t3, t4, t5, t6);
        }

        public <T1, T2, T3, T4, T5, T6, T7> P7<O, T1, T2, T3, T4, T5, T6, T7> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            return new P7<>(t1, t2, t3, t4, t5, t6, t7);
        }
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> t1;

        P1(RecordCodecBuilder<O, T1> t1) {
            this.t1 = t1;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.Function<T1, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                        return DataResult.success(function.apply(v1));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;

        P2(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, java.util.function.BiFunction<T1, T2, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                        return DataResult.success(function.apply(v1, v2));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;

        P3(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                    T3 v3 = t3.read(ops, input);
                        return DataResult.success(function.apply(v1, v2, v3));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out); t3.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;

        P4(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                    T3 v3 = t3.read(ops, input);
                    T4 v4 = t4.read(ops, input);
                        return DataResult.success(function.apply(v1, v2, v3, v4));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out); t3.write(value, ops, out); t4.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;

        P5(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                    T3 v3 = t3.read(ops, input);
                    T4 v4 = t4.read(ops, input);
                    T5 v5 = t5.read(ops, input);
                        return DataResult.success(function.apply(v1, v2, v3, v4, v5));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out); t3.write(value, ops, out); t4.write(value, ops, out); t5.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;

        P6(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                    T3 v3 = t3.read(ops, input);
                    T4 v4 = t4.read(ops, input);
                    T5 v5 = t5.read(ops, input);
                    T6 v6 = t6.read(ops, input);
                        return DataResult.success(function.apply(v1, v2, v3, v4, v5, v6));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out); t3.write(value, ops, out); t4.write(value, ops, out); t5.write(value, ops, out); t6.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
    public static final class P7<O, T1, T2, T3, T4, T5, T6, T7> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;
        private final RecordCodecBuilder<O, T5> t5;
        private final RecordCodecBuilder<O, T6> t6;
        private final RecordCodecBuilder<O, T7> t7;

        P7(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6, RecordCodecBuilder<O, T7> t7) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
            this.t6 = t6;
            this.t7 = t7;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function7<T1, T2, T3, T4, T5, T6, T7, O> function) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    try {
                    T1 v1 = t1.read(ops, input);
                    T2 v2 = t2.read(ops, input);
                    T3 v3 = t3.read(ops, input);
                    T4 v4 = t4.read(ops, input);
                    T5 v5 = t5.read(ops, input);
                    T6 v6 = t6.read(ops, input);
                    T7 v7 = t7.read(ops, input);
                        return DataResult.success(function.apply(v1, v2, v3, v4, v5, v6, v7));
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    } catch (RuntimeException error) {
                        return DataResult.error(error::toString);
                    }
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
                    try {
                        t1.write(value, ops, out); t2.write(value, ops, out); t3.write(value, ops, out); t4.write(value, ops, out); t5.write(value, ops, out); t6.write(value, ops, out); t7.write(value, ops, out);
                        return DataResult.success(out);
                    } catch (Failure failure) {
                        return DataResult.error(failure::getMessage);
                    }
                }
            });
        }
    }
}
