// Stand-in for the game's key event: key code (the windowing layer's numbering), scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
