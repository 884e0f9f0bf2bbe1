/*
 * Edits one integer in a text box and hands it to a callback, then returns to the parent. The text
 * is checked against min and max through SettingsDiff.parseNumeric on every change, and the result
 * enables or disables Apply. Apply, Enter and keypad Enter all go through apply, which submits
 * only when parsing succeeds. Cancel and Escape go back to the parent without submitting.
 */
package dev.melnerel.jpp.gui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Focused integer entry for one number setting. The value is parsed and range-checked before it is
 * submitted.
 */
public final class NumberEditScreen extends Screen {
    private final Screen parent;
    private final int initial;
    private final int min;
    private final int max;
    /**
     * Called at most once per successful apply, with a value that parseNumeric accepted for min
     * and max.
     */
    private final IntConsumer submit;
    private EditBox field;
    private Button confirm;

    public NumberEditScreen(Screen parent, Component label, int initial, int min, int max, IntConsumer submit) {
        super(label);
        this.parent = parent;
        this.initial = initial;
        this.min = min;
        this.max = max;
        this.submit = submit;
    }

    @Override
    protected void init() {
        int left = (width - 200) / 2;
        int top = height / 2 - 20;
        field = new EditBox(font, left, top, 200, 20, title);
        field.setMaxLength(11); // "-2147483648": wider input is refused by the length cap
        field.setValue(Integer.toString(initial));
        addRenderableWidget(field);

        confirm = addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.apply"),
                        button -> apply())
                .bounds(left, top + 26, 98, 20)
                .build(JppButton::new));
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.cancel"),
                        button -> onClose())
                .bounds(left + 102, top + 26, 98, 20)
                .build(JppButton::new));
        // The responder is attached after setValue, so the initial text is checked separately on
        // the next line.
        field.setResponder(text -> confirm.active = SettingsDiff.parseNumeric(text, min, max).isPresent());
        confirm.active = SettingsDiff.parseNumeric(field.getValue(), min, max).isPresent();
        setInitialFocus(field);
    }

    private void apply() {
        // An empty parse result does nothing, leaving the screen open with the text unchanged. For
        // example, with min 1 and max 64, typing 70 neither submits nor closes.
        SettingsDiff.parseNumeric(field.getValue(), min, max).ifPresent(value -> {
            submit.accept(value);
            // The parent is shown again only after the value has been handed to submit.
            minecraft.setScreen(parent);
        });
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Enter is handled before the default key handling. It is consumed even when the text is
        // invalid and apply does nothing.
        if (key == 257 || key == 335) { // Return or keypad-Enter applies when valid
            apply();
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, float partialTick) {
        renderBackground(graphics, x, y, partialTick);
        // A 224 by 144 frame is centred around the field and buttons; the title and range hint sit
        // inside it at 40 above and 58 below the middle.
        JppGui.frame(graphics, (width - 224) / 2, height / 2 - 60, 224, 144);
        super.render(graphics, x, y, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 40, 0xFFFFFF);
        graphics.drawCenteredString(font,
                Component.translatable("justplatformplacer.gui.numeric.range", min, max),
                width / 2, height / 2 + 58, 0xA0A0A0);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
