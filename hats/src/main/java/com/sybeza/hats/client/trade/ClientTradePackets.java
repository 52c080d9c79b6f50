/*
 * Handles decoded trade packets on the client and routes each one into ClientTradeState,
 * ClientHatUnlocks, the request toast, chat feedback or ClientTradeFlow. Offers are stored once
 * per offer id. A resolution removes the offer and always takes the locally recorded outgoing
 * swap; only an acceptance applies that swap and then the packet's own gained and lost hats.
 * Errors are stored in state, shown in chat and on the action bar, and reopen the hats screen.
 */
package com.sybeza.hats.client.trade;

import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.gui.toast.TradeRequestToast;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.network.trade.PacketIncomingTradeOffer;
import com.sybeza.hats.common.network.trade.PacketNearbyPlayersList;
import com.sybeza.hats.common.network.trade.PacketPeerInventory;
import com.sybeza.hats.common.network.trade.PacketTradeError;
import com.sybeza.hats.common.network.trade.PacketTradeOfferRevoked;
import com.sybeza.hats.common.network.trade.PacketTradePartnerLeft;
import com.sybeza.hats.common.network.trade.PacketTradeResolved;
import com.sybeza.hats.common.trade.TradeOffer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientTradePackets {
    private ClientTradePackets() {
    }

    public static void onNearbyPlayers(PacketNearbyPlayersList msg) {
        ClientTradeState.setNearbyPlayers(msg.players());
    }

    public static void onPeerInventory(PacketPeerInventory msg) {
        ClientTradeState.setPeerInventory(msg.owner(), msg.hats(), msg.equipped());
    }

    public static void onIncomingOffer(PacketIncomingTradeOffer msg) {
        TradeOffer offer = msg.offer();
        // A repeated offer id is ignored, so a resent packet neither duplicates the entry nor
        // shows a second toast.
        if (ClientTradeState.getIncomingOffer(offer.offerId) != null) {
            return;
        }
        // Turns the sender's timestamp into a local creation time clamped to now. An offer created
        // 3000 ms ago gives now minus 3000; one stamped in the future has a negative elapsed time,
        // so it gives now and its age is never negative.
        long elapsed = System.currentTimeMillis() - offer.createdAtMs;
        long localCreatedAt = System.currentTimeMillis() - Math.max(0L, elapsed);
        ClientTradeState.addIncomingOffer(new ClientTradeState.IncomingOffer(
                offer.offerId,
                offer.senderUuid,
                offer.senderName,
                offer.senderHats,
                offer.receiverHats,
                localCreatedAt));
        TradeRequestToast.show(offer.senderName);
    }

    public static void onResolved(PacketTradeResolved msg) {
        ClientTradeState.removeIncomingOffer(msg.offerId());
        if (msg.accepted()) {
            Minecraft mc = Minecraft.getInstance();
            // The unlock cache is seeded from the player before either swap. The locally recorded
            // outgoing swap is applied first, then the gained and lost hats reported by the
            // packet.
            ClientHatUnlocks.ensureSeeded(mc.player);
            ClientTradeState.PendingOutgoing pending = ClientTradeState.takePendingOutgoing();
            if (pending != null) {
                ClientHatUnlocks.applySwap(pending.gained, pending.lost);
            }
            ClientHatUnlocks.applySwap(msg.gained(), msg.lost());
        } else {
            // On decline the pending outgoing swap is still taken, which clears it without
            // changing any unlocks.
            ClientTradeState.takePendingOutgoing();
        }
        ClientTradeFeedback.onResolved(msg.accepted(), msg.otherName());
    }

    public static void onRevoked(PacketTradeOfferRevoked msg) {
        ClientTradeState.removeIncomingOffer(msg.offerId());
    }

    public static void onPartnerLeft(PacketTradePartnerLeft msg) {
        ClientTradeFlow.onPartnerLeft(msg.targetUuid());
    }

    public static void onError(PacketTradeError msg) {
        ClientTradeState.setError(msg.type(), msg.details());
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The error type's message key is shown in red in both chat and the action bar. The
            // screen reopens even when there is no player.
            Component text = Component.translatable(msg.type().messageKey()).withStyle(ChatFormatting.RED);
            mc.player.sendSystemMessage(text);
            mc.player.sendOverlayMessage(text);
        }
        HatsGui.open();
    }
}
