/*
 * Clears the client's trade state and cached hat unlocks when the local player logs out, so
 * offers, pending swaps and unlock data from one session do not carry into the next.
 */
package com.sybeza.hats.client.trade;

import com.sybeza.hats.client.hat.ClientHatUnlocks;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class ClientTradeEvents {
    private ClientTradeEvents() {
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientTradeState.reset();
        ClientHatUnlocks.clear();
    }
}
