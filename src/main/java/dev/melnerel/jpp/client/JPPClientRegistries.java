/*
 * Registers the Mimic block's client-side hooks on the mod event bus. At client setup it hands
 * MimicClientAccess.get to MimicTargetsImpl as the lookup for a mimic's target. It also registers
 * block and item tint handlers, the mimic geometry loader and the particle extensions, each of
 * which resolves the target block state and then defers to what the game has registered for that
 * target.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.mimic.MimicTargetsImpl;
import dev.melnerel.jpp.registry.JPPBlocks;
import dev.melnerel.jpp.registry.JPPDataComponents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@OnlyIn(Dist.CLIENT)
@EventBusSubscriber(modid = "justplatformplacer", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class JPPClientRegistries {
    private JPPClientRegistries() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        MimicTargetsImpl.installClient(MimicClientAccess::get);
    }

    // Tint delegated to the target block's own block colors, queried through a MimicAppearanceView
    // of the level.
    @SubscribeEvent
    public static void blockColors(RegisterColorHandlersEvent.Block event) {
        // Without a level or position the target can't be found, so the block gets -1, which
        // leaves it untinted; the same holds when targetAt finds nothing.
        event.register((state, level, pos, tint) -> {
            if (level == null || pos == null) return -1;
            BlockState target = MimicBlock.targetAt(state, level, pos);
            return target == null
                    ? -1
                    : event.getBlockColors().getColor(target, new MimicAppearanceView(level), pos, tint);
        }, JPPBlocks.MIMIC_BLOCK.get());
    }

    @SubscribeEvent
    public static void itemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tint) -> {
            // The item's target comes from its MIMIC_TARGET component. A target that is itself a
            // Mimic block also gets -1 rather than going through this same handler; otherwise the
            // tint is whatever the item color handler returns for a stack of the target block.
            BlockState target = stack.get(JPPDataComponents.MIMIC_TARGET.get());
            return target == null || target.getBlock() instanceof MimicBlock
                    ? -1
                    : event.getItemColors().getColor(new ItemStack(target.getBlock()), tint);
        }, JPPBlocks.MIMIC_BLOCK.get().asItem());
    }

    @SubscribeEvent
    public static void onRegisterGeometryLoaders(ModelEvent.RegisterGeometryLoaders event) {
        event.register(MimicGeometry.LOADER_ID, MimicGeometry.Loader.INSTANCE);
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        // Hit and destroy particles use the target block's appearance.
        event.registerBlock(MimicBlockEffects.INSTANCE, JPPBlocks.MIMIC_BLOCK.get());
    }
}
