/*
 * Draws buttons as a 1-pixel border with a filled inside and a centred scrolling label, all
 * coloured by whether the button is disabled, hovered or focused.
 */
package dev.melnerel.jpp.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;

/** The mod's button look: framed dark fill, lighter when hovered or focused. Disabled buttons render muted. */
final class JppButton extends Button {
    JppButton(Button.Builder builder) {
        super(builder);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isHoveredOrFocused();
        // The disabled case is checked first, so a hovered disabled button keeps the muted
        // colours.
        int border = !active ? 0xFF293543 : hovered ? 0xFF62D4C6 : 0xFF40556C;
        int fill = !active ? 0xFF17212D : hovered ? 0xFF2D495A : 0xFF243648;
        // The whole area is filled with the border colour, then a rectangle inset by 1 pixel
        // covers it, leaving a 1-pixel frame.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, border);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, fill);
        renderScrollingString(graphics, Minecraft.getInstance().font, 4, active ? 0xFFE1EDF5 : 0xFF718091);
    }
}
