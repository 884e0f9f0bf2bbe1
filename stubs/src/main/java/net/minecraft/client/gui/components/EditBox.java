// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A one-line text field; the cursor stays at the end. Typing needs focus (a click or the screen's initial focus). */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            changed(value.substring(0, length));
        }
    }

    public void setValue(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint == '§' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only Backspace and paste are handled here; Minecraft's EditBox also moves the cursor,
        // deletes forward, and selects, copies and cuts text.
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                changed(value.substring(0, value.length() - 1));
            }
            return true;
        }
        if (Screen.isPaste(keyCode)) {
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard()
                    .replaceAll("[\\x00-\\x1f\\x7f§]", ""));
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1,
                isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        if (!value.isEmpty()) {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4,
                    getY() + (height - 8) / 2, 0xFFE0E0E0);
        }
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    private void insertText(String text) {
        int room = maxLength - value.length();
        changed(value + (text.length() > room ? text.substring(0, Math.max(0, room)) : text));
    }

    private void changed(String text) {
        value = text;
        if (responder != null) {
            responder.accept(text);
        }
    }
}
