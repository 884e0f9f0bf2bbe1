/*
 * Registers four items: block items for the platform placer, the mimic block and the return
 * anchor, and a configurator item.
 */
package dev.melnerel.jpp.registry;

import dev.melnerel.jpp.item.ConfiguratorItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class JPPItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("justplatformplacer");

    /**
     * Each block is looked up inside its item supplier, so JPPBlocks entries are read only when
     * the item is registered, not when this class loads.
     */
    public static final DeferredItem<BlockItem> PLATFORM_PLACER = ITEMS.register("platform_placer",
            () -> new BlockItem(JPPBlocks.PLATFORM_PLACER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> MIMIC_BLOCK = ITEMS.register("mimic_block",
            () -> new BlockItem(JPPBlocks.MIMIC_BLOCK.get(), new Item.Properties()));
    public static final DeferredItem<ConfiguratorItem> CONFIGURATOR = ITEMS.register("configurator",
            () -> new ConfiguratorItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<BlockItem> RETURN_ANCHOR = ITEMS.register("return_anchor",
            () -> new BlockItem(JPPBlocks.RETURN_ANCHOR.get(), new Item.Properties()));

    private JPPItems() {
    }
}
