/*
 * Registers TiledChunkGenerator's codec under its id in the chunk generator registry during the
 * mod-bus RegisterEvent. It has no Dist restriction, so it runs on both client and server.
 */
package dev.melnerel.jpp.dimension;

import dev.melnerel.jpp.JustPlatformPlacer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "justplatformplacer", bus = EventBusSubscriber.Bus.MOD)
public final class JppDimensionRegistration {
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once for each registry, so this check limits registration to the
        // chunk generator pass.
        if (event.getRegistryKey() != Registries.CHUNK_GENERATOR) {
            return;
        }

        Registry.register(BuiltInRegistries.CHUNK_GENERATOR,
                TiledChunkGenerator.ID, TiledChunkGenerator.CODEC);
        JustPlatformPlacer.LOGGER.debug("Registered JPP tiled chunk generator codec {}", TiledChunkGenerator.ID);
    }

    private JppDimensionRegistration() {
    }
}
