/*
 * Registers one creative mode tab, with a translated title, the platform placer as its icon, and
 * four of the mod's items as its contents.
 */
package dev.melnerel.jpp.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JPPCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "justplatformplacer");

    public static final Supplier<CreativeModeTab> BASE = TABS.register("base", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.justplatformplacer"))
            .icon(() -> new ItemStack(JPPItems.PLATFORM_PLACER.get()))
            .displayItems((parameters, output) -> {
                // Items appear in the tab in the order they are accepted here. An item registered
                // in JPPItems but not listed here does not show in this tab.
                output.accept(JPPItems.PLATFORM_PLACER.get());
                output.accept(JPPItems.MIMIC_BLOCK.get());
                output.accept(JPPItems.CONFIGURATOR.get());
                output.accept(JPPItems.RETURN_ANCHOR.get());
            })
            .build());

    private JPPCreativeTabs() {
    }
}
