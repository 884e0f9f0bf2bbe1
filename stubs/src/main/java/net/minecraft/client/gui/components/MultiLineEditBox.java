// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A text area; the cursor stays at the end. Enter types a line break, Ctrl+V pastes the clipboard. Text beyond
 * the character limit is cut off. Shows the placeholder while empty and not focused.
 */
public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    public void setCharacterLimit(int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("Character limit cannot be negative");
        }
        characterLimit = limit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !isFocused() || codePoint == '§' || codePoint < ' ' || codePoint == 127) {
            return false;
        }
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Only paste, Enter and Backspace are handled here; Minecraft's box also moves the cursor,
        // deletes forward, and selects, copies and cuts text.
        if (Screen.isPaste(keyCode)) {
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
        } else if (keyCode == 257 || keyCode == 335) {
            insertText("\n");
        } else if (keyCode == 259) {
            value = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        if (value.isEmpty() && !isFocused()) {
            graphics.drawWordWrap(font, placeholder, getX() + 4, getY() + 4, width - 8, 0xCCE0E0E0);
            return;
        }
        String[] lines = value.split("\n", -1);
        // Lines that do not fit the height are not drawn, and a long line is cut at the width;
        // Minecraft's box wraps long lines and scrolls instead.
        int shown = Math.min(lines.length, (height - 8) / font.lineHeight);
        for (int line = 0; line < shown; line++) {
            graphics.drawString(font, font.plainSubstrByWidth(lines[line], width - 8), getX() + 4,
                    getY() + 4 + line * font.lineHeight, 0xFFE0E0E0);
        }
    }

    /** Drops the characters a chat line may not hold (line breaks are kept), then what exceeds the limit. */
    private void insertText(String text) {
        String filtered = text.replaceAll("[\\x00-\\x09\\x0b-\\x1f\\x7f§]", "");
        int room = characterLimit - value.length();
        value += filtered.length() > room ? filtered.substring(0, Math.max(0, room)) : filtered;
    }
}
