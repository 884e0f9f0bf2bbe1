// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** Draws nothing: records, in order, each text (with its position) and each filled rectangle. */
public class GuiGraphics {
    /** One drawn text; {@code tooltip} marks a tooltip shown at the mouse. */
    public record Text(String text, int x, int y, int color, boolean tooltip) {
    }

    /** One filled rectangle, from {@code (x1, y1)} to {@code (x2, y2)} exclusive. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    /** The texts drawn so far, in drawing order. */
    public List<Text> texts() {
        return texts;
    }

    /** The rectangles filled so far, in drawing order. */
    public List<Fill> fills() {
        return fills;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    /** Returns the x just after the text, as the game does; an empty text is not recorded. */
    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        if (text == null) {
            return 0;
        }
        if (!text.isEmpty()) {
            texts.add(new Text(text, x, y, color, false));
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        drawString(font, string, x - font.width(string) / 2, y, color);
    }

    /**
     * Draws {@code text} broken into lines at most {@code lineWidth} px wide, at word boundaries. The game takes a
     * {@code FormattedText}, which every {@code Component} is.
     */
    public void drawWordWrap(Font font, Component text, int x, int y, int lineWidth, int color) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than lineWidth stays whole on its own line; the game breaks it.
            if (!line.isEmpty() && font.width(line + " " + word) > lineWidth) {
                drawString(font, line.toString(), x, y, color);
                y += font.lineHeight;
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        drawString(font, line.toString(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        texts.add(new Text(text.getString(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true));
    }
}
