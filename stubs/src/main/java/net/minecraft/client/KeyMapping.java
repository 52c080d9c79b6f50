// Stand-in for the game's key mapping: a named action bound to a key, counting presses until they are consumed.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    /** Every key mapping made, in the order made, as the game keeps them all for its key handling. */
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        // Listed twice if names repeat; the game keys mappings by name.
        ALL.add(this);
    }

    /** A press of {@code key}: every mapping bound to it counts one click. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** {@code key} going down or up: every mapping bound to it follows. */
    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.isDown = down;
            }
        }
    }

    public boolean isDown() {
        return isDown;
    }

    /** Takes one pending click; false once they are used up. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** The heading a key mapping is listed under in the controls screen. */
    public record Category(Identifier id) {
    }
}
