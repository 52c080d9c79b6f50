package com.sybeza.hats.common.capability;

import com.sybeza.hats.common.network.HatPacketHandler;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * S2C sync of a tracked player's cosmetic hat parts.
 *
 * <p>Whenever a server player starts tracking another player, the tracked
 * player's hat parts are sent to the tracking player.
 */
public final class PlayerHatTrackingSync {

    private PlayerHatTrackingSync() {}

    public static void register() {
        // Fires each time tracking begins, so the same parts are resent after re-tracking.
        EntityTrackingEvents.START_TRACKING.register((tracked, tracker) -> {
            // Only server players can receive packets, so other trackers are ignored.
            if (!(tracker instanceof class_3222 receiver)) return;
            if (!(tracked instanceof class_1657 target)) return;
            // A player tracking itself gets no hat packet.
            if (target == receiver) return;
            HatPacketHandler.sendPlayerHatPartTo(receiver, target);
        });
    }
}
