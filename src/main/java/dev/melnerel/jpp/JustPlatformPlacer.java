/*
 * Mod entry point: the loader calls the constructor with the mod event bus, which connects every
 * registry to that bus and then runs config, compatibility and binding-source setup.
 */
package dev.melnerel.jpp;

import com.mojang.logging.LogUtils;

import dev.melnerel.jpp.compat.CompatBindingCandidates;
import dev.melnerel.jpp.config.JPPConfig;
import dev.melnerel.jpp.item.BindingCandidateSource;
import dev.melnerel.jpp.registry.JPPAttachments;
import dev.melnerel.jpp.registry.JPPBlockEntityTypes;
import dev.melnerel.jpp.registry.JPPBlocks;
import dev.melnerel.jpp.registry.JPPCreativeTabs;
import dev.melnerel.jpp.registry.JPPDataComponents;
import dev.melnerel.jpp.registry.JPPItems;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Mod entry point. Hooks the {@code DeferredRegister}s to the mod bus, registers the config and sets up
 * optional compatibility.
 */
@Mod(JustPlatformPlacer.MODID)
public final class JustPlatformPlacer {
    public static final String MODID = "justplatformplacer";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds an id in this mod's namespace, e.g. id("mimic") gives justplatformplacer:mimic.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public JustPlatformPlacer(IEventBus modEventBus, ModContainer modContainer) {
        JPPBlocks.BLOCKS.register(modEventBus);
        JPPItems.ITEMS.register(modEventBus);
        JPPBlockEntityTypes.BLOCK_ENTITIES.register(modEventBus);
        JPPDataComponents.DATA_COMPONENTS.register(modEventBus);
        JPPAttachments.TYPES.register(modEventBus);
        JPPCreativeTabs.TABS.register(modEventBus);

        JPPConfig.register(modContainer);
        // Discovery runs before the binding source is installed, so the compatibility flags are
        // already set by then.
        CompatLoader.discover(modContainer);
        BindingCandidateSource.Holder.install(CompatBindingCandidates.SOURCE);

        LOGGER.info("Just Platform Placer {} initialised", MODID);
    }
}
