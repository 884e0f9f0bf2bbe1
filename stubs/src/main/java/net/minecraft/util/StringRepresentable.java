// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec that writes an enum constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return Codec.STRING.xmap(name -> Arrays.stream(values.get())
                .filter(value -> value.getSerializedName().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown element name: " + name)), StringRepresentable::getSerializedName);
    }
}
