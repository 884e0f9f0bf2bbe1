/*
 * Routes payloads from the server to client state and screens. During client setup, receive is
 * installed as the JppClientSink callback. It switches on the payload type and either updates the
 * shared PlacerCache, opens or refreshes a screen, writes to the clipboard or posts a chat
 * message. Dimension lists update the cache first and then any open DimensionScreen. Unknown
 * payload types are logged and dropped.
 */
package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.blueprint.BlueprintReason;
import dev.melnerel.jpp.client.MimicClientAccess;
import dev.melnerel.jpp.network.JppClientSink;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.network.MimicSectionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/** Delivers server→client JPP payloads to the open screen and chat. Client-only. */
@EventBusSubscriber(modid = "justplatformplacer", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class JppClientNetwork {
    private JppClientNetwork() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Until this runs, nothing is handed to receive.
        JppClientSink.install(JppClientNetwork::receive);
    }

    private static void receive(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        switch (payload) {
            case JppPayloads.OpenPlacerConfig open -> openPlacer(minecraft, open);
            case JppPayloads.PlacementProgressUpdate progress ->
                    PlacerCache.applyProgress(progress.pos(), progress.done(), progress.total(), progress.phase());
            case JppPayloads.PlacementWorkUpdate work -> PlacerCache.applyWork(work);
            case JppPayloads.ClearPreview preview ->
                    minecraft.setScreen(ClearConfirmScreen.ofPreview(preview.pos(), preview));
            case JppPayloads.PlacementPreview preview -> PlacerCache.applyPreview(preview);
            case JppPayloads.BlueprintExport export -> putOnClipboard(minecraft, export);
            case JppPayloads.BlueprintImportResult result -> importResult(minecraft, result);
            case JppPayloads.DimensionList list -> {
                // Ignored unless it belongs to the cached placer.
                if (!PlacerCache.matches(list.pos())) {
                    return;
                }
                // Refresh the shared copy regardless of the open screen, then the dimension
                // screen if it is showing.
                PlacerCache.applyDimensions(list.rows());
                if (minecraft.screen instanceof DimensionScreen screen) {
                    screen.show(list.rows());
                }
            }
            case JppPayloads.DimensionDeleteConfirm confirm ->
                    minecraft.setScreen(ClearConfirmScreen.ofDimensionDelete(confirm.pos(), confirm));
            case MimicSectionPayload section -> MimicClientAccess.receive(section);
            case JppPayloads.DimensionMimicPalette palette -> MimicClientAccess.palette(palette);
            // Types not matched above are only logged, not thrown, so one stray payload cannot
            // break the handler.
            default -> JustPlatformPlacer.LOGGER.warn("Unexpected client payload {}", payload.type().id());
        }
    }

    /**
     * Opens the placer menu, or refreshes the one already showing. Any other open screen is left
     * alone; the payload then only updates the cached state.
     */
    private static void openPlacer(Minecraft minecraft, JppPayloads.OpenPlacerConfig open) {
        // The level's registry access is needed to decode the state, so the payload is dropped
        // when no level is loaded.
        if (minecraft.level == null) {
            return;
        }
        PlacerCache.applyState(open.pos(), open.state(minecraft.level.registryAccess()));
        Screen current = minecraft.screen;
        // The same placer's open screen is refreshed in place. With no screen, or a config screen
        // for another placer, a new screen is opened: an open screen for placer A and a payload
        // for B gives a new screen for B.
        if (current instanceof PlacerConfigScreen placer && placer.placerPos().equals(open.pos())) {
            placer.refresh();
        } else if (current == null || current instanceof PlacerConfigScreen) {
            minecraft.setScreen(new PlacerConfigScreen(open.pos()));
        }
    }

    private static void putOnClipboard(Minecraft minecraft, JppPayloads.BlueprintExport export) {
        minecraft.keyboardHandler.setClipboard(export.json());
        notifyPlayer(minecraft,
                Component.translatable("justplatformplacer.chat.blueprint.export.success", PlacerCache.exportName()));
    }

    /** Reports the import outcome in chat; a failure reason is also handed to the cache. */
    private static void importResult(Minecraft minecraft, JppPayloads.BlueprintImportResult result) {
        if (result.imported()) {
            notifyPlayer(minecraft,
                    Component.translatable("justplatformplacer.chat.blueprint.import.success", result.name()));
            return;
        }

        Component reason = reason(result);
        // Only failures are stored on the cache; a success only posts a chat message.
        PlacerCache.notice(reason);
        notifyPlayer(minecraft,
                Component.translatable("justplatformplacer.chat.blueprint.import.failure", reason));
    }

    /** Unknown reason tokens show the raw token rather than crashing the handler. */
    private static Component reason(JppPayloads.BlueprintImportResult result) {
        try {
            // The payload's args fill the translation's placeholders. A token that byName does not
            // know throws IllegalArgumentException, which is caught below.
            return Component.translatable(
                    BlueprintReason.byName(result.reason()).langKey(), result.args().toArray());
        } catch (IllegalArgumentException e) {
            return Component.literal(result.reason());
        }
    }

    private static void notifyPlayer(Minecraft minecraft, Component message) {
        if (minecraft.player != null) {
            // The false flag sends the message to chat rather than the action bar; nothing is
            // shown when no player exists.
            minecraft.player.displayClientMessage(message, false);
        }
    }
}
