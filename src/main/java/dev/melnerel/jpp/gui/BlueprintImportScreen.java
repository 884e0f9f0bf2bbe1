/*
 * Lets the player paste blueprint JSON for the placer at `pos` and send it to the server. `init`
 * resets the shared `PlacerCache` notice and builds the edit box and the import button. `send`
 * checks the wire size first: text that is too big only sets a notice, and text that fits goes out
 * as an `ImportBlueprint` payload while the screen stays open. `render` reads the notice on every
 * frame, so a notice set anywhere shows up at once. Closing always opens a new
 * `PlacerConfigScreen` for the same position.
 */
package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.blueprint.BlueprintLimits;
import dev.melnerel.jpp.network.JppPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Экран импорта шаблона: многострочное поле для JSON и кнопка отправки на сервер.
 *
 * <p>Закрытие возвращает в {@link PlacerConfigScreen}.
 *
 * <p>{@link #isPauseScreen()} = false.
 */
public class BlueprintImportScreen extends Screen {

    /**
     * Vertical offsets are in pixels from the top of the screen. The 240-pixel column is centred
     * horizontally each time `init` or `render` runs.
     */
    private static final int WIDTH = 240;
    private static final int BOX_TOP = 20;
    private static final int BOX_HEIGHT = 116;
    private static final int ROW_BUTTON = 144;
    private static final int ROW_NOTICE = 172;

    /**
     * This caps only what the box accepts. The separate byte limit in `send` can still reject text
     * that fits here.
     */
    private static final int CHARACTER_LIMIT = 2000000;

    private final BlockPos pos;
    private MultiLineEditBox field;

    public BlueprintImportScreen(BlockPos pos) {
        super(Component.translatable("justplatformplacer.gui.title.import"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        // Сбрасываем сообщение, оставшееся с прошлого раза.
        PlacerCache.notice(null);
        // Centres the column, so a 427-pixel-wide screen gives (427 - 240) / 2 = 93.
        int left = (width - WIDTH) / 2;
        field = new MultiLineEditBox(font, left, BOX_TOP, WIDTH, BOX_HEIGHT, Component.empty(), title);
        field.setCharacterLimit(CHARACTER_LIMIT);
        addRenderableWidget(field);
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.import"),
                        button -> send())
                .bounds(left, ROW_BUTTON, WIDTH, 20)
                .build(JppButton::new));
        setInitialFocus(field);
    }

    private void send() {
        String json = field.getValue();
        // Проверяем до отправки, что JSON помещается в пакет.
        if (!BlueprintLimits.fitsWire(json)) {
            PlacerCache.notice(Component.translatable("justplatformplacer.chat.blueprint.too_big_for_wire",
                    BlueprintLimits.wireBytes(json),
                    BlueprintLimits.WIRE_MAX_BYTES));
            return;
        }
        // Экран остаётся открытым.
        PacketDistributor.sendToServer(new JppPayloads.ImportBlueprint(pos, json));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (width - WIDTH) / 2;
        // The frame reaches 12 pixels past the column on each side. Its height is 224, or the
        // screen height minus 4 when the screen is shorter.
        JppGui.frame(graphics, left - 12, 2, WIDTH + 24, Math.min(height - 4, 224));
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        Component notice = PlacerCache.notice();
        if (notice != null) {
            graphics.drawCenteredString(font, notice, width / 2, ROW_NOTICE, 0xE0E0E0);
        }
    }

    @Override
    public void onClose() {
        // Назад к экрану настроек плейсера.
        minecraft.setScreen(new PlacerConfigScreen(pos));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
