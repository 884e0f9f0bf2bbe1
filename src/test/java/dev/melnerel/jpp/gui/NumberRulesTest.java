/*
 * Checks the settings arithmetic behind the placer screen and its number editor. SettingsDiff.step
 * wraps the cyclic axes and clamps the numeric ones against a Limits value, and clamped brings a
 * whole settings value inside its limits. parseNumeric accepts only integer text within range, and
 * NumberEditScreen enables apply and submits only for such text.
 */
package dev.melnerel.jpp.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import dev.melnerel.jpp.gui.SettingsDiff.Axis;
import dev.melnerel.jpp.gui.SettingsDiff.Limits;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

class NumberRulesTest {
    private static final Limits LIMITS = new Limits(100, 50, 16, 2, 2);
    /**
     * Several fields sit at a bound: repeat X at its maximum of 100, repeat Z at its minimum and
     * offset Z at -16, so a step outward leaves them unchanged.
     */
    private static final SettingsDiff BASE = new SettingsDiff(1, 0, 100, 1, 15, 0, -16, 3);

    @Test
    void stepWrapsCyclicAxesByTheirOwnCount() {
        // Each cyclic axis wraps at its own count instead of clamping, in either direction.
        assertEquals(BASE.with(Axis.PLANTER, 0), BASE.step(Axis.PLANTER, 1, LIMITS));
        assertEquals(BASE.with(Axis.MATERIALIZE, 1), BASE.step(Axis.MATERIALIZE, -1, LIMITS));
        assertEquals(BASE.with(Axis.FACING, 2), BASE.step(Axis.FACING, 3, LIMITS));
        // With only one choice for that axis, a step leaves the settings unchanged.
        assertEquals(BASE, BASE.step(Axis.PLANTER, 1, new Limits(100, 50, 16, 1, 2)));
    }

    @Test
    void stepClampsNumericAxesToTheirLimits() {
        // A step past a bound clamps to it: 100 minus 10 gives 90, 100 plus 10 stays 100, and
        // repeat Z plus 99 stops at its maximum of 50.
        assertEquals(BASE, BASE.step(Axis.REPEAT_X, 10, LIMITS));
        assertEquals(BASE.with(Axis.REPEAT_X, 90), BASE.step(Axis.REPEAT_X, -10, LIMITS));
        assertEquals(BASE.with(Axis.REPEAT_Z, 50), BASE.step(Axis.REPEAT_Z, 99, LIMITS));
        assertEquals(BASE, BASE.step(Axis.REPEAT_Z, -10, LIMITS));
        assertEquals(BASE.with(Axis.OFFSET_X, 16), BASE.step(Axis.OFFSET_X, 10, LIMITS));
        assertEquals(BASE, BASE.step(Axis.OFFSET_Z, -10, LIMITS));
        // At Integer.MAX_VALUE a further step stays put instead of overflowing to a negative
        // count.
        SettingsDiff huge = BASE.with(Axis.REPEAT_X, Integer.MAX_VALUE);
        Limits open = new Limits(Integer.MAX_VALUE, 1, 16, 2, 2);
        assertEquals(huge, huge.step(Axis.REPEAT_X, 1, open));
    }

    @Test
    void clampedBringsEveryFieldInside() {
        // Numbers out of range clamp to their bounds, such as 999 to 100 and to 50, and -40 to
        // -16, while the cyclic fields are brought within their counts.
        assertEquals(new SettingsDiff(1, 1, 100, 50, 16, -16, 3, 2),
                new SettingsDiff(5, -1, 999, 999, 40, -40, 3, 6).clamped(LIMITS));
    }

    @Test
    void parseNumericTakesOnlyIntegersInRange() {
        // Both bounds are inclusive; values outside them, empty text and non-digits all give an
        // empty result.
        assertEquals(OptionalInt.of(-16), SettingsDiff.parseNumeric("-16", -16, 16));
        assertEquals(OptionalInt.of(16), SettingsDiff.parseNumeric("16", -16, 16));
        for (String bad : new String[] {"17", "-17", "", "abc"}) {
            assertEquals(OptionalInt.empty(), SettingsDiff.parseNumeric(bad, -16, 16), bad);
        }
    }

    @Test
    void numberScreenAppliesOnlyValidTextInRange() {
        Minecraft client = new Minecraft();
        Minecraft.setInstance(client);
        Screen parent = new Screen(Component.literal("parent")) { };
        List<Integer> submitted = new ArrayList<>();
        NumberEditScreen screen = new NumberEditScreen(parent, Component.literal("n"), 17, -16, 16, submitted::add);
        client.setScreen(screen);
        // The second child is the apply button, and it starts disabled because 17 lies outside -16
        // to 16.
        AbstractWidget apply = (AbstractWidget) screen.children().get(1);
        assertFalse(apply.active);
        // GLFW backspace: deleting the 7 leaves 1, which is valid, and deleting again leaves empty
        // text, which disables apply.
        screen.keyPressed(259, 0, 0);
        assertTrue(apply.active);
        screen.keyPressed(259, 0, 0);
        assertFalse(apply.active);
        // GLFW enter on empty text submits nothing and keeps the editor open.
        screen.keyPressed(257, 0, 0);
        assertSame(screen, client.screen);
        screen.charTyped('-', 0);
        screen.charTyped('9', 0);
        assertTrue(apply.active);
        // Enter on -9 submits it once and returns to the parent screen.
        screen.keyPressed(257, 0, 0);
        assertEquals(List.of(-9), submitted);
        assertSame(parent, client.screen);
    }
}
