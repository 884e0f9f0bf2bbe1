// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.neoforged.fml.config.IConfigSpec;

/** A config layout of named values in sections, each with a default and the values it allows. */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object present = config.get(value.path);
            // Missing, mistyped or out-of-range values all reset to the default here; NeoForge
            // clamps an out-of-range number to its bound and also removes keys the spec lacks.
            if (present == null || !value.valid(present)) {
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (value.comment != null && !value.comment.equals(config.getComment(value.path))) {
                config.setComment(value.path, value.comment);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        values.forEach(value -> value.config = config);
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        @Nullable
        final String comment;
        @Nullable
        CommentedConfig config;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, @Nullable String comment) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        boolean valid(Object value) {
            return validator.test(value);
        }

        /** The loaded value, or the default when no config is loaded. */
        public T get() {
            // NeoForge throws when read before a config is loaded; this stub returns the default.
            Object loaded = config == null ? null : config.get(path);
            return loaded != null && valid(loaded) ? convert(loaded) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object loaded) {
            return (T) loaded;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, @Nullable String comment) {
            super(path, defaultValue, value -> value instanceof Number number && number.longValue() >= min && number.longValue() <= max, comment);
        }

        @Override
        Integer convert(Object loaded) {
            return ((Number) loaded).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, value -> value instanceof Boolean, comment);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        @Nullable
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            // A pending comment is dropped on push here; NeoForge keeps it as the section's
            // comment.
            comment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path(name), defaultValue, min, max, comment);
            values.add(value);
            comment = null;
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path(name), defaultValue, comment);
            values.add(value);
            comment = null;
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }
}
