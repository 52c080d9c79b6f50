/*
 * Switches a boolean option between on and off. The label reads "name: ON/OFF", and each press
 * flips the value, rewrites the label and passes the new value to the change callback.
 */
package com.sybeza.hats.client.gui.widget;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class HatsToggleButton extends HatsButton {
    private final Component name;
    private boolean toggled;
    private final Consumer<Boolean> onChange;

    public HatsToggleButton(int x, int y, int width, int height,
            Component name, boolean value, String tooltipKey,
            Consumer<Boolean> onChange) {
        // The first label is built by a static helper from the arguments, because instance fields
        // are not yet set when the parent constructor runs.
        super(x, y, width, height, label(name, value), b -> {});
        this.name = name;
        this.toggled = value;
        this.onChange = onChange;
        if (tooltipKey != null)
            setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        // Flips the value first, so the label and the callback both see the new state.
        toggled = !toggled;
        setMessage(label(name, toggled));
        onChange.accept(toggled);
    }

    private static Component label(Component name, boolean value) {
        return CommonComponents.optionNameValue(
                name, value ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
    }
}
