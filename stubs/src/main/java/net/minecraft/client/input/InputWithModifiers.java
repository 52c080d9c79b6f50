// Stand-in for the game's input-with-modifier-keys type: a key or mouse input and the modifier bits held with it.
package net.minecraft.client.input;

public interface InputWithModifiers {
    /** Modifier bits as the windowing layer reports them: 1 shift, 2 control, 4 alt. */
    int modifiers();
}
