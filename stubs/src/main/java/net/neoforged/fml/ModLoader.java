// Stand-in for NeoForge's mod loader (not available here): finds, constructs and registers the mod.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mods on the classpath once per process: each {@code META-INF/neoforge.mods.toml} names a mod whose
 * {@code @Mod} class is constructed with its own bus, after its {@code @EventBusSubscriber} classes are registered
 * on the bus they name; then every registry gets its {@link RegisterEvent}, and the payloads theirs.
 */
public final class ModLoader {
    /** The mods that stand in for Applied Energistics 2, Refined Storage and FTB Teams. */
    private static final List<String> STAND_IN_MODS = List.of("ae2", "refinedstorage", "ftbteams");

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    /** Client-only subscribers left out by a server load, with their mod's bus, for a later client load. */
    private static final Map<Class<?>, IEventBus> CLIENT_ONLY = new HashMap<>();
    private static boolean clientSetUp;

    private ModLoader() {
    }

    public static List<ModContainer> mods() {
        return MODS;
    }

    /** The subscriber classes registered on a bus. */
    public static List<Class<?>> subscribers() {
        return SUBSCRIBERS;
    }

    /**
     * Loads the mods the first time; every time, reads their configs from {@code <gameDir>/config}.
     */
    public static synchronized void load(Path gameDir, Dist dist) {
        Path configFolder = gameDir.resolve("config");
        if (!MODS.isEmpty()) {
            MODS.forEach(mod -> mod.reloadConfigs(configFolder));
            if (dist == Dist.CLIENT && !clientSetUp) {
                // Loaded for a server first in this process: the client side joins now.
                CLIENT_ONLY.forEach((type, modBus) -> {
                    (type.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                    SUBSCRIBERS.add(type);
                });
                setUpClient();
            }
            return;
        }
        STAND_IN_MODS.forEach(ModList.get()::add);
        NeoForgeRegistries.init();
        try {
            var files = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                URL toml = files.nextElement();
                Config config;
                try (var reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                    config = new TomlParser().parse(reader);
                }
                Path root = Path.of(toml.toURI()).getParent().getParent();
                List<Config> mods = config.get("mods");
                for (Config mod : mods) {
                    String modId = mod.get("modId");
                    ModList.get().add(modId);
                    IEventBus modBus = BusBuilder.builder().build();
                    ModContainer container = new ModContainer(modId, modBus, configFolder);
                    MODS.add(container);
                    construct(container, classesUnder(root), dist);
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (URISyntaxException | ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot load mods", error);
        }
        BuiltInRegistries.BLOCK.keySet();
        BuiltInRegistries.ITEM.keySet();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            postToMods(new RegisterEvent(registry.key(), registry));
        }
        postToMods(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            setUpClient();
        }
    }

    /** The client's registration events, the models baked through the registered loaders, then the client setup. */
    private static void setUpClient() {
        clientSetUp = true;
        Minecraft client = new Minecraft();
        postToMods(new RegisterClientExtensionsEvent());
        postToMods(new RegisterColorHandlersEvent.Block(client.getBlockColors()));
        postToMods(new RegisterColorHandlersEvent.Item(client.getItemColors()));
        Map<ResourceLocation, IGeometryLoader<?>> loaders = new HashMap<>();
        postToMods(new ModelEvent.RegisterGeometryLoaders(loaders));
        client.getModelManager().reload(loaders);
        postToMods(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        postToMods(new FMLClientSetupEvent());
    }

    /** Posts {@code event} on every mod's bus. */
    public static void postToMods(Event event) {
        MODS.forEach(mod -> mod.getEventBus().post(event));
    }

    private static void construct(ModContainer container, List<Class<?>> classes, Dist dist) throws ReflectiveOperationException {
        Class<?> modClass = null;
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId())) {
                modClass = type;
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(container.getModId()) && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS).register(type);
                SUBSCRIBERS.add(type);
            } else if (subscriber != null && subscriber.modid().equals(container.getModId()) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                CLIENT_ONLY.put(type, container.getEventBus());
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + container.getModId());
        }
        Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
        constructor.newInstance(container.getEventBus(), container);
    }

    /** The classes compiled into {@code root}, loaded but not initialised. */
    private static List<Class<?>> classesUnder(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        Consumer<Path> add = file -> {
            String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
            try {
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError skipped) {
                // Not loadable on this side.
            }
        };
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(file -> file.toString().endsWith(".class")).sorted().forEach(add);
        }
        return classes;
    }
}
