// Stand-in for DataFixerUpper (not available here): only what this mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Reads and writes one kind of serialized value (NBT here). Maps are keyed by strings. */
public interface DynamicOps<T> {
    T empty();

    T createInt(int value);

    T createLong(long value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.intValue() != 0);
    }
}
