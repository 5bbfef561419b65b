// Stand-in for NeoForge's ModConfigSpec, as the config port serves it: typed, checked values defined
// through a Builder, kept in memory and, once the config port binds a TOML file, in that file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;

public class ModConfigSpec {
    private final UnmodifiableConfig values;
    private final UnmodifiableConfig spec;
    private final List<ConfigValue<?>> definitions;
    /** The stored values: an in-memory config until a file is bound, then the file's config. */
    private CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
    private CommentedFileConfig file;

    private ModConfigSpec(UnmodifiableConfig values, UnmodifiableConfig spec, List<ConfigValue<?>> definitions) {
        this.values = values;
        this.spec = spec;
        this.definitions = definitions;
        for (ConfigValue<?> value : definitions) {
            value.owner = this;
        }
    }

    /** Section name to a config of the section's ConfigValue objects, in definition order. */
    public UnmodifiableConfig getValues() {
        return values;
    }

    /** The same layout as getValues, with a ValueSpec at each leaf. */
    public UnmodifiableConfig getSpec() {
        return spec;
    }

    /**
     * Writes the bound file, first putting the default back for every missing or invalid entry
     * and the comment on every entry. Does nothing while no file is bound.
     */
    public synchronized void save() {
        if (file == null) return;
        for (ConfigValue<?> value : definitions) {
            if (!value.spec.test(data.get(value.path))) {
                data.set(value.path, value.spec.defaultValue);
            }
            if (value.spec.comment != null) {
                data.setComment(value.path, value.spec.comment);
            }
        }
        file.save();
    }

    /**
     * Host-side, for the config port's ConfigRegistry: the values are read from and written to
     * this loaded file from now on. A file bound before is closed.
     */
    public synchronized void bind(CommentedFileConfig config) {
        if (file != null && file != config) {
            file.close();
        }
        file = config;
        data = config;
    }

    private synchronized Object read(List<String> path) {
        return data.get(path);
    }

    private synchronized void write(List<String> path, Object value) {
        data.set(path, value);
    }

    public static class Builder {
        private final Config values = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Config spec = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final List<ConfigValue<?>> definitions = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.removeLast();
            return this;
        }

        /** Applies to the next define only. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /** The translation key is for the game's own config screen, which this stand-in has not. */
        public Builder translation(String translationKey) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), takeSpec(defaultValue, null, null)));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            if (!validator.test(defaultValue)) {
                throw new IllegalArgumentException("Default of " + path + " fails its own validator");
            }
            return add(new ConfigValue<>(fullPath(path), takeSpec(defaultValue, null, validator)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path
                        + " is outside " + min + " ~ " + max);
            }
            return add(new IntValue(fullPath(path), takeSpec(defaultValue, new Range(min, max), null)));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("push(\"" + currentPath.getLast() + "\") has no matching pop()");
            }
            return new ModConfigSpec(values.unmodifiable(), spec.unmodifiable(), List.copyOf(definitions));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.add(path);
            return List.copyOf(full);
        }

        private ValueSpec takeSpec(Object defaultValue, Range range, Predicate<Object> validator) {
            ValueSpec valueSpec = new ValueSpec(defaultValue, comment, range, validator);
            comment = null;
            return valueSpec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ConfigValue<?> definition = value;
            if (values.contains(definition.path)) {
                throw new IllegalStateException("Config value " + String.join(".", definition.path) + " is defined twice");
            }
            values.set(definition.path, definition);
            spec.set(definition.path, definition.spec);
            definitions.add(definition);
            return value;
        }
    }

    private record Range(int min, int max) {}

    public static class ValueSpec {
        private final Object defaultValue;
        private final String comment;
        private final Range range;
        private final Predicate<Object> validator;

        private ValueSpec(Object defaultValue, String comment, Range range, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.range = range;
            this.validator = validator;
        }

        /**
         * An int range takes whole numbers within it (a TOML file may give a Long), a validator
         * decides for define-with-validator, and anything else must have the default's type.
         */
        public boolean test(Object value) {
            if (range != null) {
                if (!(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)) {
                    return false;
                }
                long number = ((Number) value).longValue();
                return number >= range.min() && number <= range.max();
            }
            if (validator != null) {
                return validator.test(value);
            }
            return defaultValue.getClass().isInstance(value);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final ValueSpec spec;
        private ModConfigSpec owner;

        ConfigValue(List<String> path, ValueSpec spec) {
            this.path = path;
            this.spec = spec;
        }

        public List<String> getPath() {
            return path;
        }

        /** The stored value, or the default while it is missing or invalid. */
        @SuppressWarnings("unchecked")
        public T get() {
            Object stored = owner != null ? owner.read(path) : null;
            if (!spec.test(stored)) {
                return (T) spec.defaultValue;
            }
            if (spec.range != null) {
                return (T) Integer.valueOf(((Number) stored).intValue());
            }
            return (T) stored;
        }

        /** Changes the value in memory; ModConfigSpec.save writes it to the file. */
        public void set(T value) {
            if (owner == null) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " is set before build()");
            }
            owner.write(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, ValueSpec spec) {
            super(path, spec);
        }
    }
}
