/*
 * Builds the mod from the mod event bus the loader passes in. The settings file is read first,
 * then six register classes attach to that bus, and packet handlers are wired up to run later,
 * when the bus posts its payload registration event.
 */
package com.sybeza.hats;

import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.hat.HatPartCapability;
import com.sybeza.hats.common.hatstand.HatStandRegistry;
import com.sybeza.hats.common.launcher.HatLauncherRegistry;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.registry.HatItemRegistry;
import com.sybeza.hats.common.sound.HatsSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point: attaches every deferred register to the mod bus, loads the config and
 * hooks payload registration.
 */
@Mod("hats")
public class Hats {

    public static final Logger LOGGER = LoggerFactory.getLogger("hats");

    public Hats(IEventBus modBus) {
        // Runs before any register is attached, so the static settings already hold the file's
        // values, or freshly written defaults, during registration.
        Config.load();

        HatDataCapability.register(modBus);
        HatPartCapability.register(modBus);
        HatStandRegistry.register(modBus);
        HatLauncherRegistry.register(modBus);
        HatItemRegistry.register(modBus);
        HatsSounds.register(modBus);

        // Only a listener is added here; HatPacketHandler.register runs later, when the bus posts
        // the event.
        modBus.addListener(RegisterPayloadHandlersEvent.class, HatPacketHandler::register);
    }
}
