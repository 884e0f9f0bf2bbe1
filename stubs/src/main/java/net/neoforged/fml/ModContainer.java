// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

/** A loaded mod: its id, its mod bus and its config folder. */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final java.util.Map<ModConfig.Type, IConfigSpec> configs = new java.util.LinkedHashMap<>();
    private Path configFolder;

    public ModContainer(String modId, IEventBus eventBus, Path configFolder) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.configFolder = configFolder;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Reads {@code <config>/<modid>-<type>.toml} into the spec, writing the file with the defaults when it is
     * missing or has a value out of range.
     */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.put(type, spec);
        Path file = configFolder.resolve(modId + "-" + type.extension() + ".toml");
        try {
            Files.createDirectories(configFolder);
        } catch (java.io.IOException error) {
            throw new java.io.UncheckedIOException(error);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().build()) {
            config.load();
            if (spec.correct(config) || !Files.exists(file)) {
                config.save();
            }
            spec.acceptConfig(CommentedConfig.copy(config));
        }
    }

    /** Reads the registered configs again, from {@code folder}. */
    public void reloadConfigs(Path folder) {
        configFolder = folder;
        configs.forEach(this::registerConfig);
    }
}
