package com.sybeza.hats.common.sound;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's sound events: the bonk of a launched hat hitting something, the launcher's tube shot
 * and the poof of a hat being swapped on a mob.
 */
public final class HatsSounds {

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "hats");

    /**
     * Each event is registered under the hats namespace with its short name, e.g. hats:bonk.
     * Variable range makes the audible distance follow the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BONK =
            SOUNDS.register("bonk", id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> TUBE =
            SOUNDS.register("tube", id -> SoundEvent.createVariableRangeEvent(id));

    public static final DeferredHolder<SoundEvent, SoundEvent> POOF =
            SOUNDS.register("poof", id -> SoundEvent.createVariableRangeEvent(id));

    private HatsSounds() {}

    /**
     * Must be called on the mod bus during construction, before the registries freeze.
     */
    public static void register(IEventBus modBus) {
        // The holders above can only be resolved after this register is attached and the registry
        // event has run.
        SOUNDS.register(modBus);
    }
}
