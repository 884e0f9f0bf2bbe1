/*
 * Lists materials from PlacerCache as rows showing a block's name and its missing, required and
 * available counts, plus a cancel button that returns to the parent screen. The rows are built
 * from the cache once per init, so the list shows a snapshot taken when the screen is opened or
 * resized. Hovering a row repeats its count line as a tooltip.
 */
package dev.melnerel.jpp.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists the materials the placer is short of: one row per block with its missing, required and
 * available counts, repeated as a tooltip on hover.
 */
final class MaterialShortageScreen extends Screen {
    private final Screen parent;

    MaterialShortageScreen(Screen parent) {
        super(Component.translatable("justplatformplacer.gui.work.material_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Rows reads the outer screen's minecraft and height in its constructor, so it can only be
        // built once init has set them.
        Rows rows = new Rows();
        // Centres the 300-wide list.
        rows.setX((width - 300) / 2);
        addRenderableWidget(rows);
        for (PlacerCache.MaterialRow need : PlacerCache.needs()) {
            rows.add(need);
        }
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.cancel"),
                        button -> onClose())
                .bounds((width - 90) / 2, height - 32, 90, 20)
                .build(JppButton::new));
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.render(graphics, mouseX, mouseY, partial);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFF);
    }

    private final class Rows extends ObjectSelectionList<Row> {
        Rows() {
            // The list starts at y 32, below the title drawn at 12, and is height - 78 tall. This
            // leaves room above the cancel button at height - 32. Each row is 38 pixels high.
            super(MaterialShortageScreen.this.minecraft, 300, MaterialShortageScreen.this.height - 78, 32, 38);
        }

        void add(PlacerCache.MaterialRow need) {
            addEntry(new Row(need));
        }

        @Override
        public int getRowWidth() {
            return 288;
        }
    }

    private final class Row extends ObjectSelectionList.Entry<Row> {
        private final PlacerCache.MaterialRow need;

        Row(PlacerCache.MaterialRow need) {
            this.need = need;
        }

        private Component name() {
            // The stored block id string is parsed each time the name is needed, for drawing and
            // for narration.
            return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(need.block())).getName();
        }

        @Override
        public Component getNarration() {
            return name();
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                           int mouseX, int mouseY, boolean selected, float partial) {
            graphics.drawString(font, font.plainSubstrByWidth(name().getString(), width - 8), left + 2, top + 3, 0xFFFFFF);
            // The three counts are passed as translation arguments in the order missing, required,
            // available.
            MutableComponent detail = Component.translatable("justplatformplacer.gui.work.material_row",
                    need.missing(), need.required(), need.available());
            graphics.drawString(font, font.plainSubstrByWidth(detail.getString(), width - 8), left + 2, top + 16, 0xFFD2A377);
            // The row's own bounds are checked, so only the hovered row draws the tooltip.
            if (mouseY >= top && mouseY < top + height && mouseX >= left && mouseX < left + width) {
                graphics.renderTooltip(font, detail, mouseX, mouseY);
            }
        }
    }
}
