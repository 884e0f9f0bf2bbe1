// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A list of rows {@code itemHeight} px apart, {@link #getRowWidth()} wide and centred, from 4 px below the top.
 * It does not scroll. A click on a row calls the row's {@code mouseClicked}; when that returns true the row is
 * selected.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public final List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** Puts {@code entries} in place of the rows; the selection is cleared. */
    public void replaceEntries(Collection<E> entries) {
        children.clear();
        selected = null;
        children.addAll(entries);
    }

    @Nullable
    public E getSelected() {
        return selected;
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    private int rowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    private int rowTop(int index) {
        return getY() + 4 + index * itemHeight;
    }

    @Nullable
    private E entryAt(double mouseX, double mouseY) {
        int center = getX() + width / 2;
        int offset = (int) Math.floor(mouseY - getY()) - 4;
        int index = offset / itemHeight;
        boolean inRow = mouseX >= center - getRowWidth() / 2 && mouseX <= center + getRowWidth() / 2;
        return inRow && offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= getY() && mouseY <= getY() + height && mouseX >= getX() && mouseX <= getX() + width;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = entryAt(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setSelected(entry);
            return true;
        }
        return false;
    }

    /** Renders the rows that show between the list's top and bottom; the selected one gets an outline. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = isMouseOver(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        int left = rowLeft();
        int rowWidth = getRowWidth();
        for (int index = 0; index < children.size(); index++) {
            int top = rowTop(index);
            if (top + itemHeight < getY() || top > getY() + height) {
                continue;
            }
            E entry = children.get(index);
            if (entry == selected) {
                int x1 = getX() + (width - rowWidth) / 2;
                int x2 = getX() + (width + rowWidth) / 2;
                graphics.fill(x1, top - 2, x2, top + itemHeight - 2, 0xFF808080);
                graphics.fill(x1 + 1, top - 1, x2 - 1, top + itemHeight - 3, 0xFF000000);
            }
            entry.render(graphics, index, top, left, rowWidth, itemHeight - 4, mouseX, mouseY,
                    Objects.equals(hovered, entry), partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public void setFocused(boolean focused) {
        }

        /**
         * Always false in this stub, unlike Minecraft, where an entry counts as focused while it
         * is its list's focused child.
         */
        @Override
        public boolean isFocused() {
            return false;
        }
    }
}
