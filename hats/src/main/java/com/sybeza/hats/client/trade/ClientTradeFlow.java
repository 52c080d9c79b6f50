package com.sybeza.hats.client.trade;

import com.sybeza.hats.client.gui.trade.TradeOfferScreen;
import com.sybeza.hats.client.gui.trade.TradePartnerSelectScreen;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.trade.PacketRequestNearbyPlayers;
import com.sybeza.hats.common.network.trade.PacketRequestPeerInventory;
import com.sybeza.hats.common.network.trade.PacketRespondTradeOffer;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The client's way through a trade: hats menu → partner selection (nearby players and incoming
 * offers) → offer builder → sent offer; and the answer to an incoming offer.
 */
public final class ClientTradeFlow {
    /**
     * Holds only static entry points; never instantiated.
     */
    private ClientTradeFlow() {
    }

    /** Opened by the trade button of the hats menu. */
    public static void openTrade() {
        Minecraft mc = Minecraft.getInstance();
        // Without a local player no partner list can be built, so no screen opens.
        if (mc.player == null) {
            return;
        }
        mc.setScreen(new TradePartnerSelectScreen());
    }

    /** Ask the server who is close enough to trade with; the list shows as loading until it answers. */
    public static void requestNearbyPlayers() {
        // Cleared before the request goes out, so an old list never shows while the new answer is
        // pending.
        ClientTradeState.clearNearbyPlayers();
        HatPacketHandler.sendToServer(new PacketRequestNearbyPlayers());
    }

    /** Open the offer builder for a partner and ask the server for the partner's hats. */
    public static void openBuilder(UUID target, String targetName) {
        // An error left over from an earlier step would make the new builder close at once.
        ClientTradeState.consumeError();
        // The target is set and its old snapshot dropped before the screen opens, so the screen
        // shows the partner's hats as loading, never as stale.
        ClientTradeState.beginBuilder(target);
        HatPacketHandler.sendToServer(new PacketRequestPeerInventory(target));
        Minecraft.getInstance().setScreen(new TradeOfferScreen(target, targetName));
    }

    /**
     * Also drops the partner's inventory snapshot, so the next builder for them waits for fresh
     * data.
     */
    public static void closeBuilder() {
        ClientTradeState.endBuilder();
    }

    /** Accept or decline an incoming offer; the server's revoke removes it from the list. */
    public static void respond(UUID offerId, boolean accepted) {
        HatPacketHandler.sendToServer(new PacketRespondTradeOffer(offerId, accepted));
    }

    /** The partner left: forget them, and leave the builder if it was open for them. */
    public static void onPartnerLeft(UUID partner) {
        // Read before partnerLeft; partnerLeft does not clear the builder target, which
        // closeBuilder below does.
        boolean building = partner.equals(ClientTradeState.getBuilderTarget());
        ClientTradeState.partnerLeft(partner);
        Minecraft mc = Minecraft.getInstance();
        // The builder is left only when its screen is the one showing.
        if (building && mc.screen instanceof TradeOfferScreen) {
            closeBuilder();
            if (mc.player != null) {
                mc.player.sendOverlayMessage(Component.translatable("hats.trade.partnerLeft").withStyle(ChatFormatting.RED));
            }
            mc.setScreen(new TradePartnerSelectScreen());
        }
    }
}
