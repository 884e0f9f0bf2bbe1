package dev.melnerel.jpp.gui;

import net.minecraft.client.gui.GuiGraphics;

/** The mod's panels, in {@link JppButton}'s palette: a 1 px framed dark fill. */
final class JppGui {
    private static final int FRAME_BORDER = 0xFF40556C;
    private static final int FRAME_FILL = 0xFF17212D;
    private static final int CARD_BORDER = 0xFF293543;
    private static final int CARD_FILL = 0xFF243648;

    private JppGui() {
    }

    /** The screen's panel. */
    static void frame(GuiGraphics graphics, int x, int y, int width, int height) {
        panel(graphics, x, y, width, height, FRAME_BORDER, FRAME_FILL);
    }

    /** An inner panel grouping related rows, lighter than the frame. */
    static void card(GuiGraphics graphics, int x, int y, int width, int height) {
        panel(graphics, x, y, width, height, CARD_BORDER, CARD_FILL);
    }

    private static void panel(GuiGraphics graphics, int x, int y, int width, int height, int border, int fill) {
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
    }
}
