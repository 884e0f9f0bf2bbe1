// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.block.state;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** {@code {Name: "ns:path", Properties: {name: value}}}; a missing or unknown property value reads as the default. */
    public static final Codec<BlockState> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(BlockState state, DynamicOps<T> ops, T prefix) {
            Map<String, T> properties = new LinkedHashMap<>();
            state.getValues().forEach((property, value) -> properties.put(property.getName(), ops.createString(nameOf(property, value))));
            Map<String, T> map = new LinkedHashMap<>();
            map.put("Name", ops.createString(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
            if (!properties.isEmpty()) {
                map.put("Properties", ops.createMap(properties));
            }
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<Pair<BlockState, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) {
                    return DataResult.error(() -> "No key Name in " + input);
                }
                return ops.getStringValue(name).flatMap(id -> {
                    ResourceLocation location = ResourceLocation.tryParse(id);
                    if (location == null || !BuiltInRegistries.BLOCK.containsKey(location)) {
                        return DataResult.error(() -> "Unknown registry key in block: " + id);
                    }
                    BlockState state = BuiltInRegistries.BLOCK.get(location).defaultBlockState();
                    T properties = map.get("Properties");
                    Map<String, T> values = properties == null ? Map.of() : ops.getMap(properties).result().orElse(Map.of());
                    for (Map.Entry<String, T> entry : values.entrySet()) {
                        Property<?> property = state.getBlock().getStateDefinition().getProperty(entry.getKey());
                        String text = ops.getStringValue(entry.getValue()).result().orElse(null);
                        if (property != null && text != null) {
                            state = with(state, property, text);
                        }
                    }
                    return DataResult.success(Pair.of(state, input));
                });
            });
        }
    };

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static String nameOf(Property property, Comparable value) {
        return property.getName(value);
    }

    /** {@code state} with {@code property} set to the value named {@code text}, or unchanged if there is none. */
    public static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String text) {
        return property.getValue(text).map(value -> state.setValue(property, value)).orElse(state);
    }

    @Override
    public String toString() {
        // The output has the form ns:path[name=value,...] with no Block{...} wrapper, unlike
        // Minecraft's state string.
        StringBuilder out = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(owner)));
        if (!getValues().isEmpty()) {
            out.append('[');
            getValues().forEach((property, value) -> out.append(out.charAt(out.length() - 1) == '[' ? "" : ",")
                    .append(property.getName()).append('=').append(nameOf(property, value)));
            out.append(']');
        }
        return out.toString();
    }
}
