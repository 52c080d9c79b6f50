/*
 * Simulates player input for GUI tests by calling the client's keyboard and mouse handlers
 * directly. Click targets are found by rendering a frame and reading back the text and tooltips it
 * drew. The public click looks first for drawn text equal to the label, then hovers each widget of
 * the open screen in turn. shown and click render a fresh frame on each call, so they see the
 * screen as it is at that moment.
 */
package com.sybeza.hats.client.gui;

import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** The player's hands on the client: keys, typing, and clicks on what the open screen shows. */
public final class ScreenInput {
    private ScreenInput() {}

    public static void key(int key, boolean down) {
        // Sends one press or release; to hold a modifier, callers send it down, click, then send
        // it up.
        Minecraft.getInstance().keyboardHandler.keyPress(down ? InputConstants.PRESS : InputConstants.RELEASE, new KeyEvent(key));
    }

    public static void type(String text) {
        // Sends each Unicode code point as its own character event, so a character outside the
        // basic plane is not split into surrogate halves.
        text.codePoints().forEach(c -> Minecraft.getInstance().keyboardHandler.charTyped(new CharacterEvent(c)));
    }

    /** The text the open screen draws in a frame. */
    public static List<String> shown() {
        return Minecraft.getInstance().renderFrame(0, 0, 0).drawnText().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
    }

    /** Clicks where the open screen draws {@code label}, else the widget whose tooltip it is. */
    public static void click(String label) {
        Minecraft mc = Minecraft.getInstance();
        for (GuiGraphicsExtractor.DrawnText text : mc.renderFrame(0, 0, 0).drawnText()) {
            if (text.text().equals(label)) {
                // One pixel in from the text's corner, so the press lands on the text and not on
                // its edge.
                click(text.x() + 1, text.y() + 1);
                return;
            }
        }
        for (GuiEventListener child : List.copyOf(mc.screen.children())) {
            if (child instanceof AbstractWidget widget) {
                int x = widget.getX() + widget.getWidth() / 2;
                int y = widget.getY() + widget.getHeight() / 2;
                // Each widget gets a frame with the mouse at its centre, and the label is matched
                // against the tooltip that frame shows.
                if (mc.renderFrame(x, y, 0).tooltip().contains(label)) {
                    click(x, y);
                    return;
                }
            }
        }
        // Fails the test by name instead of returning quietly, so a missing button is reported.
        fail("The screen shows no " + label);
    }

    private static void click(int x, int y) {
        // A press and a release at the same point with button 0 make one complete left click.
        Minecraft.getInstance().mouseHandler.press(new MouseButtonEvent(x, y, 0));
        Minecraft.getInstance().mouseHandler.release(new MouseButtonEvent(x, y, 0));
    }
}
