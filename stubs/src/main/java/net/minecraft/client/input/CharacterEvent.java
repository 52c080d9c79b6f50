// Stand-in for the game's typed-character event: one code point and the modifiers held.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
