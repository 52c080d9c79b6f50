package com.sybeza.hats.common.trade;

import com.sybeza.hats.common.network.trade.HatTradeNetwork;
import com.sybeza.hats.common.network.trade.PacketTradeOfferRevoked;
import com.sybeza.hats.common.network.trade.PacketTradePartnerLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side memory of open trade builders and pending offers. Only touched on the server thread
 * (packet handlers enqueue their work), so plain maps suffice. Nothing here is saved: offers die
 * with the server.
 */
@EventBusSubscriber(modid = "hats")
public final class TradeOfferStore {
    private static final TradeOfferStore INSTANCE = new TradeOfferStore();

    /** Pending offers by offer id, in the order they were made. */
    private final Map<UUID, TradeOffer> offers = new LinkedHashMap<>();
    /** Open builders by the building player's uuid; one per player. */
    private final Map<UUID, TradeBuilderSession> sessions = new HashMap<>();

    private TradeOfferStore() {}

    public static TradeOfferStore get() {
        return INSTANCE;
    }

    /** A new builder replaces any earlier one of the same player. */
    public void openSession(TradeBuilderSession session) {
        sessions.put(session.senderUuid(), session);
    }

    public void closeSession(UUID senderUuid) {
        sessions.remove(senderUuid);
    }

    /**
     * Stores the offer. A sender has at most one pending offer per receiver, so an earlier offer
     * between the same two players is dropped and returned so its receiver can be told.
     */
    @Nullable
    public TradeOffer addOrReplace(TradeOffer offer) {
        TradeOffer replaced = null;
        // The scan covers every pending offer and does not stop at the first match. Any duplicates
        // are all removed, and the last one is returned.
        Iterator<TradeOffer> it = offers.values().iterator();
        while (it.hasNext()) {
            TradeOffer existing = it.next();
            if (existing.senderUuid.equals(offer.senderUuid) && existing.receiverUuid.equals(offer.receiverUuid)) {
                it.remove();
                replaced = existing;
            }
        }
        // Removal comes before put, so the new offer sits at the end of the creation order.
        offers.put(offer.offerId, offer);
        return replaced;
    }

    @Nullable
    public TradeOffer get(UUID offerId) {
        return offers.get(offerId);
    }

    @Nullable
    public TradeOffer remove(UUID offerId) {
        return offers.remove(offerId);
    }

    /**
     * Drops everything the leaving player takes part in. Players building a trade with them are
     * told their partner left; receivers of their offers see the offer revoked; players who sent
     * them an offer are told their partner left.
     */
    public void playerLeft(ServerPlayer leaver) {
        UUID leaverId = leaver.getUUID();
        // Sessions are keyed by builder, so the leaver's own session is dropped without telling
        // its target.
        sessions.remove(leaverId);
        List<UUID> notifyLeft = new ArrayList<>();
        // Ids are only collected here. Packets go out after both maps are cleaned, so nothing sent
        // refers to a session or offer still stored.
        Iterator<TradeBuilderSession> sessionIt = sessions.values().iterator();
        while (sessionIt.hasNext()) {
            TradeBuilderSession session = sessionIt.next();
            if (session.targetUuid().equals(leaverId)) {
                sessionIt.remove();
                notifyLeft.add(session.senderUuid());
            }
        }
        List<TradeOffer> revoked = new ArrayList<>();
        Iterator<TradeOffer> offerIt = offers.values().iterator();
        while (offerIt.hasNext()) {
            TradeOffer offer = offerIt.next();
            if (offer.senderUuid.equals(leaverId)) {
                offerIt.remove();
                revoked.add(offer);
            } else if (offer.receiverUuid.equals(leaverId)) {
                offerIt.remove();
                // A player who was both building a trade with the leaver and had an offer to them
                // is told only once.
                if (!notifyLeft.contains(offer.senderUuid)) notifyLeft.add(offer.senderUuid);
            }
        }

        // Without a server no one can be told, but the maps are already cleared.
        if (leaver.level().getServer() == null) return;
        for (UUID id : notifyLeft) {
            ServerPlayer partner = leaver.level().getServer().getPlayerList().getPlayer(id);
            // Skips the leaver, for example when an offer or session targets the leaver
            // themselves.
            if (partner != null && partner != leaver) {
                HatTradeNetwork.send(partner, new PacketTradePartnerLeft(leaverId));
            }
        }
        for (TradeOffer offer : revoked) {
            ServerPlayer receiver = leaver.level().getServer().getPlayerList().getPlayer(offer.receiverUuid);
            if (receiver != null && receiver != leaver) {
                HatTradeNetwork.send(receiver, new PacketTradeOfferRevoked(offer.offerId));
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server-side players are tracked; other logout events are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            get().playerLeft(player);
        }
    }
}
