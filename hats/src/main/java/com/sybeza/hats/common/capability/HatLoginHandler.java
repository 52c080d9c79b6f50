/*
 * When a player logs in on the server, runs HatPacketHandler's tracking sync for that player and,
 * if the config flag is set, sends a translated welcome message. The ServerPlayer check skips
 * client-side login events.
 */
package com.sybeza.hats.common.capability;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "hats")
public class HatLoginHandler {

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HatPacketHandler.syncPlayerHatPartToTracking(player);
            if (Config.showWelcomeMessage) player.sendSystemMessage(Component.translatable("hats.welcome"));
        }
    }
}
