/*
 * Shows the generated dimensions of the placer at one block position as a selectable list, with
 * buttons to teleport, edit, delete, create and return. On init the list is filled from the rows
 * cached in PlacerCache, and a fresh list is requested from the server. When the reply arrives,
 * JppClientNetwork calls show, which swaps in the new rows and keeps the same dimension selected
 * by id. The buttons only send payloads or open other screens. Their active state is recomputed on
 * every frame from the selected row, and closing goes back to the placer's config screen.
 */
package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.dimension.DimensionConfig;
import dev.melnerel.jpp.network.JppPayloads;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Row management for the player's generated dimensions. */
public class DimensionScreen extends Screen {
    /**
     * Panel width, shared by the list, the button columns and the frame drawn in render.
     */
    private static final int WIDTH = 280;
    /**
     * Height of one row, which fits the three text lines drawn at offsets 3, 15 and 26.
     */
    private static final int ENTRY_HEIGHT = 36;

    private final BlockPos pos;
    private DimensionRows list;
    private int left;
    private int top;
    /**
     * Id of the last selected row, kept across list refreshes so show can reselect it.
     */
    private String selected;
    private Button settings;
    private Button teleportButton;
    private Button deleteButton;

    public DimensionScreen(BlockPos pos) {
        super(Component.translatable("justplatformplacer.gui.title.dimensions"));
        this.pos = pos;
    }

    @Override
    protected void init() {
        // Centres a 280 by 232 panel; the same 232 is used for the frame in render. For example, a
        // width of 480 gives left = (480 - 280) / 2 = 100.
        left = (width - WIDTH) / 2;
        top = (height - 232) / 2;
        // The list is 140 pixels tall starting at top + 35, so it ends at top + 175, just above
        // the first button row at top + 180.
        list = new DimensionRows(minecraft, WIDTH, 140, top + 35, ENTRY_HEIGHT);
        list.setX(left);
        addRenderableWidget(list);
        // Shows the cached rows at once, then asks the server for a current list; the reply
        // replaces these rows through show.
        show(PlacerCache.dimensions());
        PacketDistributor.sendToServer(new JppPayloads.RequestDimensionList(pos));

        teleportButton = addRenderableWidget(action("justplatformplacer.gui.dimension.teleport",
                left, top + 180, button -> teleport()));
        settings = addRenderableWidget(action("justplatformplacer.gui.dimension.settings",
                left + 95, top + 180, button -> {
                    // The owner check is repeated here because the button's active flag is only
                    // refreshed during render.
                    DimensionRowEntry entry = list.getSelected();
                    // Only owners may edit settings.
                    if (entry != null && entry.row.own()) {
                        minecraft.setScreen(new DimensionEditScreen(this, pos, entry.row));
                    }
                }));
        deleteButton = addRenderableWidget(action("justplatformplacer.gui.dimension.delete",
                left + 190, top + 180, button -> requestDelete()));
        addRenderableWidget(action("justplatformplacer.gui.dimension.create",
                left, top + 206, button -> minecraft.setScreen(new DimensionEditScreen(this, pos, null))));
        // The return button is added only at init, when the current level's dimension namespace is
        // justplatformplacer.
        if (insideOurLevel()) {
            addRenderableWidget(action("justplatformplacer.gui.dimension.return",
                    left + 95, top + 206, button -> teleportBack()));
        }
        addRenderableWidget(action("justplatformplacer.gui.button.cancel",
                left + 190, top + 206, button -> onClose()));
    }

    /** Uniform-width action button. */
    private Button action(String key, int x, int y, Button.OnPress press) {
        // Buttons are 90 wide, so the columns at left, left + 95 and left + 190 leave 5-pixel gaps
        // and end exactly at left + 280.
        return Button.builder(Component.translatable(key), press).bounds(x, y, 90, 20).build(JppButton::new);
    }

    /**
     * Replaces the list contents, preserving the selection by dimension id.
     */
    void show(List<JppPayloads.DimensionRow> rows) {
        // Returns early when the list has not been built yet, for example when show is called
        // before init.
        if (list == null) {
            return;
        }
        // Records the selected id before the entries are replaced. If nothing is selected, the
        // earlier value of selected is kept and used instead.
        if (list.getSelected() != null) {
            selected = list.getSelected().row.id();
        }
        list.show(rows.stream().map(DimensionRowEntry::new).toList());
        // Reselects the new entry whose id matches. If the old selection was justplatformplacer:a
        // and the new rows still contain that id, its new entry object becomes selected. With no
        // match, nothing is reselected here.
        for (DimensionRowEntry entry : list.children()) {
            if (entry.row.id().equals(selected)) {
                list.setSelected(entry);
            }
        }
    }

    /** Weather label, by token. */
    static Component weather(boolean alwaysClear) {
        return Component.translatable("justplatformplacer.gui.dimension.weather." + (alwaysClear ? "CLEAR" : "RAIN"));
    }

    /** Enabled/disabled label shared by the monster and animal toggles. */
    static Component enabled(boolean value) {
        return Component.translatable("justplatformplacer.gui.value." + (value ? "enabled" : "disabled"));
    }

    /** Visibility label, by token. */
    static Component visibility(boolean isPublic) {
        return Component.translatable("justplatformplacer.gui.dimension.visibility." + (isPublic ? "PUBLIC" : "PRIVATE"));
    }

    /** Time-mode token for a wire ordinal, clamped into range. */
    static String timeToken(int ordinal) {
        DimensionConfig.TimeMode[] modes = DimensionConfig.TimeMode.values();
        // Locale.ROOT keeps the upper-casing independent of the player's locale, so the built
        // translation key is the same everywhere.
        return modes[PlacerConfigScreen.clamp(ordinal, modes.length)].key().toUpperCase(Locale.ROOT);
    }

    /** Selected row id, or {@code null} when nothing is selected (callers supply the sentinel). */
    private @Nullable String selectedId() {
        DimensionRowEntry entry = list.getSelected();
        return entry == null ? null : entry.row.id();
    }

    /** Closes the screen and asks the server to teleport into the selected dimension. */
    private void teleport() {
        String id = selectedId();
        if (id == null) {
            // Unreachable while the button disables without a selection.
            PacketDistributor.sendToServer(
                    new JppPayloads.TeleportDimension(pos, "justplatformplacer:no-row"));
            return;
        }
        minecraft.setScreen(null);
        PacketDistributor.sendToServer(new JppPayloads.TeleportDimension(pos, id));
    }

    /** Whether the player is now inside one of our dimensions. */
    private boolean insideOurLevel() {
        // Both null checks come first because the screen may be asked before a client level
        // exists.
        return minecraft != null && minecraft.level != null
                && "justplatformplacer".equals(minecraft.level.dimension().location().getNamespace());
    }

    /** Closes the screen and asks the server to teleport the player back. */
    private void teleportBack() {
        minecraft.setScreen(null);
        // Uses the fixed id justplatformplacer:return in place of a dimension id.
        PacketDistributor.sendToServer(
                new JppPayloads.TeleportDimension(pos, "justplatformplacer:return"));
    }

    /** Asks the server to delete the selected dimension; the wire carries an explicit no-row sentinel. */
    private void requestDelete() {
        String id = selectedId();
        // Sends the selected id, or the no-row id when nothing is selected. Any confirmation comes
        // back as a DimensionDeleteConfirm payload.
        PacketDistributor.sendToServer(new JppPayloads.RequestDimensionDelete(
                pos, id == null ? "justplatformplacer:no-row" : id));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        JppGui.frame(graphics, left - 12, top, WIDTH + 24, 232);
        DimensionRowEntry selectedEntry = list.getSelected();
        // Active states are set every frame before the widgets draw. Teleport needs a loaded row,
        // while settings and delete need a row the player owns.
        teleportButton.active = selectedEntry != null && selectedEntry.row.loaded();
        settings.active = selectedEntry != null && selectedEntry.row.own();
        deleteButton.active = selectedEntry != null && selectedEntry.row.own();
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, left, top + 14, 0xFFFFFF);
        // The empty-list message checks the shared cache, not the widget list.
        if (PlacerCache.dimensions().isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("justplatformplacer.chat.dimension.list.empty"),
                    width / 2, top + 85, 0xA0A0A0);
        }
    }

    @Override
    public void onClose() {
        // Closing always opens a new config screen for the same placer rather than a stored
        // parent.
        minecraft.setScreen(new PlacerConfigScreen(pos));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The dimension list: one selectable row per generated dimension. */
    private static final class DimensionRows extends ObjectSelectionList<DimensionRowEntry> {
        DimensionRows(Minecraft minecraft, int width, int height, int top, int itemHeight) {
            super(minecraft, width, height, top, itemHeight);
        }

        void show(List<DimensionRowEntry> entries) {
            replaceEntries(entries);
        }

        @Override
        public int getRowWidth() {
            // Rows are drawn 12 pixels narrower than the 280-pixel list.
            return WIDTH - 12;
        }
    }

    /** One row: name + visibility · time · weather · mobs · animals · owner · id. */
    private final class DimensionRowEntry extends ObjectSelectionList.Entry<DimensionRowEntry> {
        private final JppPayloads.DimensionRow row;

        DimensionRowEntry(JppPayloads.DimensionRow row) {
            this.row = row;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean selected, float partialTick) {
            // Each line is cut to the row width minus 8, so long names or ids never spill past the
            // row.
            graphics.drawString(font, font.plainSubstrByWidth(line1().getString(), width - 8), left + 2, top + 3, 0xE0E0E0);
            graphics.drawString(font, font.plainSubstrByWidth(line2().getString(), width - 8), left + 2, top + 15, 0xA0A0A0);
            graphics.drawString(font, font.plainSubstrByWidth(row.id(), width - 8), left + 2, top + 26, 0xFF62788C);
        }

        private Component line1() {
            return Component.literal(row.name())
                    .append(Component.literal(" "))
                    .append(visibility(row.isPublic()));
        }

        private Component line2() {
            return Component.translatable("justplatformplacer.gui.dimension.time."
                            + timeToken(row.timeMode()))
                    .append(Component.literal(" "))
                    .append(weather(row.alwaysClear()))
                    .append(Component.literal(" "))
                    .append(enabled(row.allowMonsters()))
                    .append(Component.literal(" "))
                    .append(enabled(row.allowAnimals()))
                    .append(Component.literal(" "))
                    .append(Component.literal(row.owner()));
        }

        /** Namespace-stripped id. */
        private static String shortName(String id) {
            int separator = id.indexOf(':');
            return separator < 0 ? id : id.substring(separator + 1);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Clicking a row selects it and consumes the click.
            list.setSelected(this);
            return true;
        }

        @Override
        public Component getNarration() {
            return line1();
        }
    }
}
