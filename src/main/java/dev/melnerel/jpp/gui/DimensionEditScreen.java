/*
 * Form for creating a dimension, or for editing the settings of an existing `DimensionRow`, sent
 * to the server for the placer at `pos`. Six low bits of `flags` hold the settings: bits 0–1 are a
 * time mode cycling 0, 1, 2, and bits 2 to 5 are weather, mob spawn, animal spawn and visibility.
 * Name, flags and band height live in fields rather than in widgets, so they survive when `init`
 * rebuilds the widgets. Every button label is read from those fields. `submit` validates the name,
 * returns to `parent` and sends either `CreateDimension` with `bandY` or `UpdateDimensionSettings`
 * with the row id; only creation sends a height.
 */
package dev.melnerel.jpp.gui;

import dev.melnerel.jpp.dimension.DimensionNames;
import dev.melnerel.jpp.network.JppPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Create/settings modal. Existing rows omit the height button.
 */
public final class DimensionEditScreen extends Screen {

    private final DimensionScreen parent;
    private final BlockPos pos;
    @Nullable
    private final JppPayloads.DimensionRow existing;
    private int flags;
    /**
     * Starting band height for a new dimension. The height editor accepts -64 to 318.
     */
    private int bandY = 63;
    private String name;
    private EditBox nameField;
    private Button apply;
    private int left;
    private int top;

    public DimensionEditScreen(DimensionScreen parent, BlockPos pos, @Nullable JppPayloads.DimensionRow existing) {
        super(Component.translatable(existing == null ? "justplatformplacer.gui.dimension.create"
                : "justplatformplacer.gui.dimension.settings"));
        this.parent = parent;
        this.pos = pos;
        this.existing = existing;
        // Existing flags are masked with 0x3F, so any bit above bit 5 from the server is dropped.
        // They are sent back without those bits.
        this.flags = existing == null ? JppPayloads.createFlags(2, true, false, false, false)
                : existing.flags() & 0x3F;
        this.name = existing == null ? "" : existing.name();
    }

    @Override
    protected void init() {
        // Centres a 280 by 232 pixel area. `left` and `top` are kept in fields because `render`
        // uses them too.
        left = (width - 280) / 2;
        top = (height - 232) / 2;
        nameField = addRenderableWidget(new EditBox(font, left, top + 48, 280, 20,
                Component.translatable("justplatformplacer.gui.dimension.name")));
        nameField.setMaxLength(DimensionNames.MAX_LENGTH);
        // The value is set before the responder is attached, so filling in the box does not call
        // the responder while `apply` is still unassigned.
        nameField.setValue(name);
        // Every edit copies the text into `name` and re-runs validation, so the apply button turns
        // on and off as the player types.
        nameField.setResponder(value -> {
            name = value;
            apply.active = validName();
        });

        // Five toggles are laid out in two columns: column `index % 2`, row `index / 2`. Index 4
        // lands at `(left, top + 132)`, beside the height button.
        for (int index = 0; index < 5; index++) {
            int bit = index;
            // Кнопка 0 перебирает три режима времени, остальные переключают свой бит.
            addRenderableWidget(Button.builder(label(bit), button -> {
                        // Time cycles 0 → 1 → 2 → 0 through `((flags & 3) + 1) % 3`, and a stored
                        // 3 moves to 1. Index b flips bit b+1, so index 1 flips 4 (weather) and
                        // index 4 flips 0x20 (visibility). These are the same bits `label` reads.
                        flags = bit == 0 ? (flags & ~3) | (((flags & 3) + 1) % 3) : flags ^ (1 << (bit + 1));
                        button.setMessage(label(bit));
                    })
                    .bounds(left + (index % 2) * 142, top + 80 + (index / 2) * 26, 138, 20)
                    .build(JppButton::new));
        }
        // Only new dimensions get a height button. It opens `NumberEditScreen` with the current
        // `bandY` and a callback that writes the chosen value back into `bandY`.
        if (existing == null) {
            addRenderableWidget(Button.builder(heightLabel(), button -> minecraft.setScreen(
                            new NumberEditScreen(this, Component.translatable("justplatformplacer.gui.dimension.height"),
                                    bandY, -64, 318, value -> bandY = value)))
                    .bounds(left + 142, top + 132, 138, 20).build(JppButton::new));
        }
        apply = addRenderableWidget(Button.builder(Component.translatable(existing == null
                                ? "justplatformplacer.gui.dimension.create" : "justplatformplacer.gui.button.apply"),
                        button -> submit())
                .bounds(left, top + 206, 138, 20).build(JppButton::new));
        addRenderableWidget(Button.builder(Component.translatable("justplatformplacer.gui.button.cancel"),
                        button -> onClose())
                .bounds(left + 142, top + 206, 138, 20).build(JppButton::new));
        // Sets the starting state, because the responder runs only on later edits.
        apply.active = validName();
        setInitialFocus(nameField);
    }

    /**
     * A blank name is accepted only when creating. In every other case the name must pass
     * `DimensionNames.require` without throwing `IllegalArgumentException`.
     */
    private boolean validName() {
        if (existing == null && name.isBlank()) {
            return true;
        }
        try {
            DimensionNames.require(name);
            return true;
        } catch (IllegalArgumentException invalid) {
            return false;
        }
    }

    private Component heightLabel() {
        return PlacerConfigScreen.buttonLabel("justplatformplacer.gui.dimension.height",
                Integer.toString(bandY));
    }

    private Component label(int bit) {
        String key = switch (bit) {
            case 0 -> "justplatformplacer.gui.dimension.time";
            case 1 -> "justplatformplacer.gui.dimension.weather";
            case 2 -> "justplatformplacer.gui.dimension.mob_spawn";
            case 3 -> "justplatformplacer.gui.dimension.animal_spawn";
            // The default branch covers index 4, the visibility toggle, which uses bit 0x20.
            default -> "justplatformplacer.gui.dimension.visibility";
        };
        Component value = switch (bit) {
            case 0 -> Component.translatable("justplatformplacer.gui.dimension.time."
                    + DimensionScreen.timeToken(flags & 3));
            case 1 -> DimensionScreen.weather((flags & 4) != 0);
            case 2 -> DimensionScreen.enabled((flags & 8) != 0);
            case 3 -> DimensionScreen.enabled((flags & 0x10) != 0);
            default -> DimensionScreen.visibility((flags & 0x20) != 0);
        };
        return PlacerConfigScreen.buttonLabel(key, value);
    }

    private void submit() {
        // Validation runs again here because the button state could lag behind the text.
        if (!validName()) {
            return;
        }
        // The parent is shown before the payload is sent. The payload still reads this screen's
        // fields, which stay unchanged.
        minecraft.setScreen(parent);
        if (existing == null) {
            PacketDistributor.sendToServer(new JppPayloads.CreateDimension(pos, flags, bandY, name));
        } else {
            PacketDistributor.sendToServer(new JppPayloads.UpdateDimensionSettings(pos, existing.id(), flags, name));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        JppGui.frame(graphics, left - 12, top, 304, 232);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, title, left, top + 14, 0xFFFFFF);
        graphics.drawString(font, Component.translatable("justplatformplacer.gui.dimension.name"), left, top + 35, 0xFFA4BBCC);
        graphics.drawWordWrap(font, Component.translatable(existing == null
                        ? "justplatformplacer.gui.dimension.create_hint"
                        : "justplatformplacer.gui.dimension.edit_hint"),
                left, top + 163, 280, 0xFFA4BBCC);
    }

    @Override
    public void onClose() {
        // Cancel and Escape return to the same parent instance without sending anything.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
