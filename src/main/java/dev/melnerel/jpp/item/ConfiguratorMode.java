package dev.melnerel.jpp.item;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/**
 * What the Configurator does when used on a block other than a placer. COPY sets the corners of
 * the region to copy; CONNECT collects blocks as bindings. {@link #next()} cycles through the modes
 * in order.
 */
public enum ConfiguratorMode implements StringRepresentable {
    COPY("copy"),
    CONNECT("connect");

    /**
     * The codec stores the serialized names "copy" and "connect", so renaming them breaks stacks
     * already saved.
     */
    public static final Codec<ConfiguratorMode> CODEC = StringRepresentable.fromEnum(ConfiguratorMode::values);

    private final String name;

    ConfiguratorMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * This wraps after the last mode. New constants join the cycle in declaration order.
     */
    public ConfiguratorMode next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
