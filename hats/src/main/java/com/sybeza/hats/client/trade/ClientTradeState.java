package com.sybeza.hats.client.trade;

import com.sybeza.hats.common.network.trade.PacketNearbyPlayersList;
import com.sybeza.hats.common.trade.TradeErrorType;
import com.sybeza.hats.common.trade.TradeOffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side trade memory: the nearby players list, partner inventories, incoming offers, the
 * offer last sent and the last error. Only used on the client thread. Every change bumps
 * {@link #generation()} so open screens can tell when to rebuild.
 */
public final class ClientTradeState {
    /** Null until the server answers a nearby-players request. */
    @Nullable
    private static List<PacketNearbyPlayersList.Entry> nearbyPlayers;
    /**
     * Entries live from setPeerInventory until beginBuilder, endBuilder, partnerLeft or reset
     * removes them.
     */
    private static final Map<UUID, List<Identifier>> peerInventories = new HashMap<>();
    /**
     * A missing key means no equipped hat, or the inventory has not arrived.
     */
    private static final Map<UUID, Identifier> peerEquipped = new HashMap<>();
    /**
     * Insertion order makes getIncomingOffers return offers in arrival order.
     */
    private static final Map<UUID, IncomingOffer> incomingOffers = new LinkedHashMap<>();
    @Nullable
    private static PendingOutgoing pendingOutgoing;
    /** The partner of the open trade builder, or null when none is open. */
    @Nullable
    private static UUID builderTarget;
    @Nullable
    private static TradeErrorType error;
    private static int generation;

    private ClientTradeState() {}

    public static int generation() {
        return generation;
    }

    public static void setNearbyPlayers(List<PacketNearbyPlayersList.Entry> players) {
        // List.copyOf throws on a null element, leaving the previous list and generation
        // unchanged.
        nearbyPlayers = List.copyOf(players);
        generation++;
    }

    /** Forget the list so screens show it as loading until the next answer arrives. */
    public static void clearNearbyPlayers() {
        nearbyPlayers = null;
        generation++;
    }

    @Nullable
    public static List<PacketNearbyPlayersList.Entry> getNearbyPlayers() {
        return nearbyPlayers;
    }

    public static void setPeerInventory(UUID owner, List<Identifier> hats, @Nullable Identifier equipped) {
        // A null hat in the list makes List.copyOf throw before anything is stored.
        peerInventories.put(owner, List.copyOf(hats));
        if (equipped == null) {
            peerEquipped.remove(owner);
        } else {
            peerEquipped.put(owner, equipped);
        }
        generation++;
    }

    /** Null while the partner's inventory has not arrived. */
    @Nullable
    public static List<Identifier> getPeerInventory(UUID owner) {
        return peerInventories.get(owner);
    }

    @Nullable
    public static Identifier getPeerEquipped(UUID owner) {
        return peerEquipped.get(owner);
    }

    /** Start building a trade with target; any older snapshot of its inventory is dropped. */
    public static void beginBuilder(UUID target) {
        builderTarget = target;
        // With the snapshot gone, getPeerInventory returns null until the fresh answer arrives.
        peerInventories.remove(target);
        peerEquipped.remove(target);
        generation++;
    }

    public static void endBuilder() {
        // With no builder open, only the generation changes.
        if (builderTarget != null) {
            peerInventories.remove(builderTarget);
            peerEquipped.remove(builderTarget);
        }
        builderTarget = null;
        generation++;
    }

    @Nullable
    public static UUID getBuilderTarget() {
        return builderTarget;
    }

    public static void addIncomingOffer(IncomingOffer offer) {
        incomingOffers.put(offer.offerId, offer);
        generation++;
    }

    @Nullable
    public static IncomingOffer getIncomingOffer(UUID offerId) {
        return incomingOffers.get(offerId);
    }

    public static void removeIncomingOffer(UUID offerId) {
        // The generation moves only when an offer was actually removed.
        if (incomingOffers.remove(offerId) != null) {
            generation++;
        }
    }

    /** Offers still open, oldest first; lapsed ones are dropped on the way. */
    public static List<IncomingOffer> getIncomingOffers() {
        long now = System.currentTimeMillis();
        // Reading prunes lapsed offers, so this getter and hasIncomingOffers both change state.
        if (incomingOffers.values().removeIf(offer -> offer.isExpired(now))) {
            generation++;
        }
        // A copy, so callers may iterate while offers are added or removed.
        return new ArrayList<>(incomingOffers.values());
    }

    public static boolean hasIncomingOffers() {
        return !getIncomingOffers().isEmpty();
    }

    /**
     * Remember the offer just sent to the open builder's partner: given are the local player's
     * hats that would go, taken the partner's hats that would come.
     */
    public static void setPendingOutgoing(Collection<Identifier> given, Collection<Identifier> taken) {
        // Only one outgoing offer is held; a new one replaces the old. The order flips: giving A
        // and taking B stores gained [B], lost [A]. With no builder open the target is null.
        pendingOutgoing = new PendingOutgoing(builderTarget, List.copyOf(taken), List.copyOf(given));
        generation++;
    }

    /** Returns and forgets the offer last sent, or null if there is none. */
    @Nullable
    public static PendingOutgoing takePendingOutgoing() {
        PendingOutgoing pending = pendingOutgoing;
        pendingOutgoing = null;
        return pending;
    }

    public static void setError(TradeErrorType type, String details) {
        // The details (the id of the hat at fault) are not shown; the type picks the message.
        error = type;
        generation++;
    }

    /** Returns and clears the last error, or null if none is pending. */
    @Nullable
    public static TradeErrorType consumeError() {
        TradeErrorType type = error;
        error = null;
        return type;
    }

    /** Forget everything tied to a player who left: their entry, inventory, offers and ours to them. */
    public static void partnerLeft(UUID partner) {
        if (nearbyPlayers != null) {
            // Rebuilt without the partner; toList gives an unmodifiable list.
            nearbyPlayers = nearbyPlayers.stream().filter(entry -> !entry.uuid().equals(partner)).toList();
        }
        peerInventories.remove(partner);
        peerEquipped.remove(partner);
        // Offers the partner sent are removed even while their toast is showing.
        incomingOffers.values().removeIf(offer -> offer.senderUuid.equals(partner));
        // A pending offer with a null target never matches, so it survives any partner leaving.
        if (pendingOutgoing != null && partner.equals(pendingOutgoing.target)) {
            pendingOutgoing = null;
        }
        generation++;
    }

    /**
     * Drops every piece of trade state, including a pending error and the builder target.
     */
    public static void reset() {
        nearbyPlayers = null;
        peerInventories.clear();
        peerEquipped.clear();
        incomingOffers.clear();
        pendingOutgoing = null;
        builderTarget = null;
        error = null;
        generation++;
    }

    /** An offer made to the local player; senderHats come to us, receiverHats go from us. */
    public static final class IncomingOffer {
        public final UUID offerId;
        public final UUID senderUuid;
        public final String senderName;
        public final List<Identifier> senderHats;
        public final List<Identifier> receiverHats;
        /** Local clock time the offer was made. */
        public final long createdAtMs;

        public IncomingOffer(UUID offerId, UUID senderUuid, String senderName, List<Identifier> senderHats,
                             List<Identifier> receiverHats, long createdAtMs) {
            this.offerId = offerId;
            this.senderUuid = senderUuid;
            this.senderName = senderName;
            // Copies, so later changes to the sender's lists cannot alter a shown offer.
            this.senderHats = List.copyOf(senderHats);
            this.receiverHats = List.copyOf(receiverHats);
            this.createdAtMs = createdAtMs;
        }

        /** Same lifetime as the server's offer, so the client drops it when the server would refuse it. */
        public boolean isExpired(long nowMs) {
            // Strictly greater: an offer exactly EXPIRY_MS old is still open.
            return nowMs - createdAtMs > TradeOffer.EXPIRY_MS;
        }
    }

    /** The local player's offer awaiting an answer, as the swap it would make on acceptance. */
    public static final class PendingOutgoing {
        @Nullable
        public final UUID target;
        public final List<Identifier> gained;
        public final List<Identifier> lost;

        public PendingOutgoing(@Nullable UUID target, List<Identifier> gained, List<Identifier> lost) {
            this.target = target;
            // Stored as given; setPendingOutgoing passes immutable copies.
            this.gained = gained;
            this.lost = lost;
        }
    }
}
