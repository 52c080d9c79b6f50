package com.sybeza.hats.common.capability;

import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * S2C sync of a tracked player's or mob's cosmetic hat parts.
 *
 * <p>Whenever a server player starts tracking another player or a mob, the
 * tracked entity's hat parts are sent to the tracking player.
 */
@EventBusSubscriber(modid = "hats")
public final class PlayerHatTrackingSync {

    private PlayerHatTrackingSync() {}

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Fires each time tracking begins, so the same parts are resent after re-tracking.
        // Only server players can receive packets, so other trackers are ignored.
        if (!(event.getEntity() instanceof ServerPlayer receiver)) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        // A player tracking itself gets no hat packet.
        if (target == receiver) return;
        HatPacketHandler.sendPlayerHatPartTo(receiver, target);
    }
}
