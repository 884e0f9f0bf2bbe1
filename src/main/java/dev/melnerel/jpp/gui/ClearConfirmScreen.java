/*
 * Confirmation dialog for two server-side actions on the placer at `pos`: clearing the area, or
 * deleting a dimension. `ofPreview` and `ofDimensionDelete` turn a server payload into ready-made
 * detail lines plus the token that came with it. The choice between the two actions rests only on
 * whether `deleteDimensionId` is null. That choice decides which commit payload `confirm` sends,
 * and which parent screen `confirm` and `onClose` open. Cancelling sends nothing.
 */
package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.network.JppPayloads;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Подтверждение очистки или удаления измерения: показывает присланную сервером сводку и
 * отправляет подтверждение с токеном.
 */
public class ClearConfirmScreen extends Screen {

    private static final int WIDTH = 240;
    private static final int ROW_WARNING = 24;
    private static final int ROW_DETAIL = 40;
    private static final int ROW_BUTTONS = 84;

    private final BlockPos pos;
    /**
     * The token comes from the preview or confirm payload and is sent back unchanged in the
     * commit.
     */
    private final long token;

    /**
     * Готовые строки сводки.
     */
    private final List<Component> detail;

    /**
     * {@code null} для очистки, id измерения для его удаления.
     */
    private final @Nullable String deleteDimensionId;

    /**
     * `List.copyOf` keeps an immutable copy, so later changes to the caller's list cannot change
     * what is drawn.
     */
    private ClearConfirmScreen(BlockPos pos, long token, @Nullable String dimension, List<Component> detail) {
        super(Component.translatable("justplatformplacer.gui.title.clear"));
        this.pos = pos;
        this.token = token;
        this.deleteDimensionId = dimension;
        this.detail = List.copyOf(detail);
    }

    /**
     * An exact preview gives up to four lines: count, container count when above zero, floor flag
     * and ceiling flag. An inexact one gives two lines: an "at least" count and a note that
     * containers were not checked.
     */
    static ClearConfirmScreen ofPreview(BlockPos pos, JppPayloads.ClearPreview preview) {
        // The block count is passed as a preformatted string, so the translation receives it as
        // plain text.
        Component count = Component.translatable(
                preview.exact() ? "justplatformplacer.gui.clear.count" : "justplatformplacer.gui.clear.count_at_least",
                Long.toString(preview.blocksToClear()));
        List<Component> detail = new ArrayList<>();
        detail.add(count);
        if (!preview.exact()) {
            detail.add(Component.translatable("justplatformplacer.gui.clear.containers_unchecked"));
        } else if (preview.containersToVoid() > 0) {
            detail.add(Component.translatable("justplatformplacer.gui.clear.containers",
                    Integer.toString(preview.containersToVoid())));
        }
        if (preview.exact()) {
            // Флаги бедрока показываются только при точной сводке.
            detail.add(PlacerConfigScreen.buttonLabel("justplatformplacer.gui.clear.floor_bedrock",
                    flag(preview.restoreFloor())));
            detail.add(PlacerConfigScreen.buttonLabel("justplatformplacer.gui.clear.ceiling_bedrock",
                    flag(preview.restoreCeiling())));
        }
        return new ClearConfirmScreen(pos, preview.token(), null, detail);
    }

    /**
     * Dimension deletion always shows a single line naming the dimension id, and keeps that id for
     * the commit.
     */
    static ClearConfirmScreen ofDimensionDelete(BlockPos pos, JppPayloads.DimensionDeleteConfirm confirm) {
        return new ClearConfirmScreen(pos, confirm.token(), confirm.dimId(),
                List.of(Component.translatable("justplatformplacer.gui.clear.delete_dimension",
                        confirm.dimId())));
    }

    private static Component flag(boolean value) {
        return Component.translatable(value ? "justplatformplacer.gui.value.enabled"
                : "justplatformplacer.gui.value.disabled");
    }

    @Override
    protected void init() {
        int left = (width - WIDTH) / 2;
        // Two 118-pixel buttons with a 4-pixel gap fill the 240-pixel column exactly: Cancel on
        // the left, Confirm at `left + 122`.
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.cancel"), b -> onClose())
                .bounds(left, ROW_BUTTONS, 118, 20).build(JppButton::new));
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.confirm"), b -> confirm())
                .bounds(left + 122, ROW_BUTTONS, 118, 20).build(JppButton::new));

    }

    /**
     * The commit goes out before the screen switches. Nothing waits for the server's reply.
     */
    private void confirm() {
        if (deleteDimensionId == null) {
            PacketDistributor.sendToServer(new JppPayloads.CommitClear(pos, token));
        } else {
            PacketDistributor.sendToServer(new JppPayloads.CommitDimensionDelete(pos, deleteDimensionId, token));
        }
        // Возврат к родительскому экрану.
        minecraft.setScreen(deleteDimensionId == null ? new PlacerConfigScreen(pos) : new DimensionScreen(pos));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - WIDTH) / 2;
        JppGui.frame(graphics, left - 12, 2, WIDTH + 24, Math.min(height - 4, 224));
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("justplatformplacer.gui.clear.warning"), width / 2,
                ROW_WARNING, 0xA0A0A0);
        // Lines sit 11 pixels apart, so four lines land at 40, 51, 62 and 73, above the button row
        // at 84.
        int row = ROW_DETAIL;
        for (Component line : detail) {
            graphics.drawCenteredString(font, line, width / 2, row, 0xE0E0E0);
            row += 11;
        }
    }

    @Override
    public void onClose() {
        // Closing opens a new parent screen without sending anything, so the token is simply
        // dropped.
        minecraft.setScreen(deleteDimensionId == null ? new PlacerConfigScreen(pos) : new DimensionScreen(pos));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
