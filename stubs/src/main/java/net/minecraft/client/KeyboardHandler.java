// Stand-in for the game's keyboard handler: where key presses and typed characters enter the client.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private final Set<Integer> held = new HashSet<>();

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A key going down ({@link InputConstants#PRESS}, {@link InputConstants#REPEAT}) or up
     * ({@link InputConstants#RELEASE}): an open screen gets it first; with no screen open it
     * drives the key mappings bound to it.
     */
    public void keyPress(int action, KeyEvent event) {
        if (action == InputConstants.RELEASE) {
            held.remove(event.key());
        } else {
            held.add(event.key());
        }
        if (minecraft.screen != null) {
            if (action == InputConstants.RELEASE) {
                minecraft.screen.keyReleased(event);
            } else {
                minecraft.screen.keyPressed(event);
            }
            return;
        }
        KeyMapping.set(event.key(), action != InputConstants.RELEASE);
        if (action == InputConstants.PRESS) {
            KeyMapping.click(event.key());
        }
    }

    public void charTyped(CharacterEvent event) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(event);
        }
    }

    public boolean isKeyDown(int key) {
        return held.contains(key);
    }
}
