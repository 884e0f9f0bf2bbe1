// Stand-in for DataFixerUpper (not available here): only what this mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public boolean isSuccess() {
        return message == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> error() {
        return Optional.ofNullable(message);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : new DataResult<>(null, message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return isSuccess() ? function.apply(value) : new DataResult<>(null, message);
    }

    /**
     * An error here carries no partial value, so this gives empty on any error. In DataFixerUpper
     * an error may hold a partial result, which this returns.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (!isSuccess()) {
            onError.accept(message);
        }
        return result();
    }

    public R getOrThrow() {
        if (!isSuccess()) {
            throw new IllegalStateException(message);
        }
        return value;
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.success[" + value + "]" : "DataResult.error[" + message + "]";
    }
}
