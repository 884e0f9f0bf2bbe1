// Stand-in for Minecraft's launcher (not available here): prints the open screen and clicks, types and presses keys on it.
package net.minecraft.client.main;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

final class ScreenPrinter {
    private ScreenPrinter() {
    }

    /** The screen's title, its widgets with their places, and the other texts it draws. */
    static String print(@Nullable Screen screen) {
        if (screen == null) {
            return "no screen";
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0);
        StringBuilder out = new StringBuilder("== " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ") ==");
        List<String> labels = screen.children().stream().map(child -> child instanceof AbstractWidget widget ? widget.getMessage().getString() : "").toList();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget) {
                String value = widget instanceof EditBox box ? " \"" + box.getValue() + "\""
                        : widget instanceof MultiLineEditBox box ? " \"" + box.getValue() + "\"" : "";
                out.append("\n  [").append(widget.getMessage().getString()).append(']').append(value)
                        .append(" at ").append(widget.getX()).append(',').append(widget.getY())
                        .append(widget.active ? "" : " (disabled)");
            }
        }
        for (GuiGraphics.Text text : graphics.texts()) {
            if (!labels.contains(text.text())) {
                out.append("\n  ").append(text.text()).append(text.tooltip() ? " (tooltip)" : "");
            }
        }
        return out.toString();
    }

    /** {@code click <label>|<x> <y> [shift|ctrl]}: clicks the widget with that label (else the text drawn), or the point. */
    static void click(Minecraft client, String[] args, Consumer<String> say) {
        Screen screen = client.screen;
        if (screen == null) {
            say.accept("no screen");
            return;
        }
        String modifier = args[args.length - 1];
        boolean modified = modifier.equals("shift") || modifier.equals("ctrl");
        int end = modified ? args.length - 1 : args.length;
        double x;
        double y;
        if (end == 3 && args[1].matches("-?\\d+") && args[2].matches("-?\\d+")) {
            x = Integer.parseInt(args[1]);
            y = Integer.parseInt(args[2]);
        } else {
            String label = String.join(" ", List.of(args).subList(1, end));
            AbstractWidget target = screen.children().stream()
                    .filter(child -> child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label))
                    .map(AbstractWidget.class::cast).findFirst()
                    .or(() -> screen.children().stream()
                            .filter(child -> child instanceof AbstractWidget widget && widget.getMessage().getString().contains(label))
                            .map(AbstractWidget.class::cast).findFirst())
                    .orElse(null);
            if (target != null) {
                x = target.getX() + 1;
                y = target.getY() + 1;
            } else {
                // A drawn line (such as a list row) is clicked where it is drawn.
                GuiGraphics graphics = new GuiGraphics();
                screen.render(graphics, -1, -1, 0);
                GuiGraphics.Text text = graphics.texts().stream().filter(drawn -> drawn.text().contains(label)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("Nothing labelled " + label));
                x = text.x() + 1;
                y = text.y() + 1;
            }
        }
        client.keyboardHandler.shiftDown = modifier.equals("shift");
        client.keyboardHandler.controlDown = modifier.equals("ctrl");
        try {
            screen.render(new GuiGraphics(), (int) x, (int) y, 0); // the frame drawn before the click
            say.accept("clicked " + (int) x + "," + (int) y + ": " + (screen.mouseClicked(x, y, 0) ? "handled" : "nothing there"));
        } finally {
            client.keyboardHandler.shiftDown = false;
            client.keyboardHandler.controlDown = false;
        }
    }

    static void type(Minecraft client, String text) {
        for (char c : text.toCharArray()) {
            if (client.screen != null) {
                client.screen.charTyped(c, 0);
            }
        }
    }

    /** {@code key enter|escape|backspace}, or ctrl+v to paste. */
    static void key(Minecraft client, String key) {
        if (client.screen == null) {
            return;
        }
        if (key.equals("paste")) {
            client.keyboardHandler.controlDown = true;
            client.screen.keyPressed(86, 0, 2);
            client.keyboardHandler.controlDown = false;
            return;
        }
        client.screen.keyPressed(switch (key) {
            case "enter" -> 257;
            case "escape" -> 256;
            case "backspace" -> 259;
            default -> throw new IllegalArgumentException("Unknown key " + key);
        }, 0, 0);
    }
}
