// Stand-in for the game's sound event: an id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
    /**
     * Id only; the game also holds range.
     */
    private final Identifier location;

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
