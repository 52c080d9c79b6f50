/*
 * Cycles through a fixed list of values, showing the label as "name: value". Each press moves to
 * the next value, wrapping around at the end, rewrites the label and passes the new value to the
 * change callback.
 */
package com.sybeza.hats.client.gui.widget;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class HatsCycleButton<T> extends HatsButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> stringifier;
    private final Consumer<T> onChange;
    private int index;

    public HatsCycleButton(int x, int y, int width, int height,
            Component name, List<T> values, T initial,
            Function<T, Component> stringifier, String tooltipKey,
            Consumer<T> onChange) {
        // The press handler given to the parent is empty because onPress is overridden and does
        // the work itself. The real label is set once the fields exist.
        super(x, y, width, height, Component.empty(), b -> {});
        this.name = name;
        // The list is copied, so later edits to the caller's list cannot change the size that the
        // wrap-around in onPress relies on. List.copyOf throws on null elements.
        this.values = List.copyOf(values);
        this.stringifier = stringifier;
        this.onChange = onChange;
        // indexOf returns -1 when initial is not in the list, and this is clamped to 0, so the
        // first value is shown.
        this.index = Math.max(0, this.values.indexOf(initial));
        setMessage(label());
        if (tooltipKey != null)
            setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
    }

    @Override
    public void onPress(InputWithModifiers input) {
        if (values.isEmpty()) return;
        // Wraps at the end; for example, with 3 values, index 2 goes to (2 + 1) % 3 = 0.
        index = (index + 1) % values.size();
        setMessage(label());
        onChange.accept(values.get(index));
    }

    private Component label() {
        return CommonComponents.optionNameValue(name, stringifier.apply(values.get(index)));
    }
}
