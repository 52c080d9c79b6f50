// Stand-in for the game's mouse button event: where the pointer was, which button, which modifiers.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, button, 0);
    }
}
