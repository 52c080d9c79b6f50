/*
 * Settles a receiver's answer to a pending trade offer on the server. handle runs resolve on the
 * main thread and turns any throwable into an error and a revocation for the responder. resolve
 * checks the offer against TradeOfferStore, the responder's identity, expiry, and the sender's
 * presence and range. It then either records a decline or moves the listed hats both ways in
 * ServerHatUnlocks. After a swap it clears equipped hats whose last copy left, syncs both players,
 * and tells both sides the outcome. stillOwned and revokeAndError handle the ownership checks and
 * failure reports.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.Config;
import com.sybeza.hats.Hats;
import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.trade.TradeErrorType;
import com.sybeza.hats.common.trade.TradeHats;
import com.sybeza.hats.common.trade.TradeOffer;
import com.sybeza.hats.common.trade.TradeOfferStore;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: accept or decline a pending trade offer.
 */
public class PacketRespondTradeOffer implements CustomPacketPayload {
    public static final Type<PacketRespondTradeOffer> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "respond_trade_offer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketRespondTradeOffer> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf));

    /**
     * Id of the offer being answered. resolve separately checks that the responder is the offer's
     * receiver.
     */
    private final UUID offerId;
    private final boolean accepted;

    public PacketRespondTradeOffer(UUID offerId, boolean accepted) {
        this.offerId = offerId;
        this.accepted = accepted;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketRespondTradeOffer msg) {
        buf.writeUUID(msg.offerId);
        buf.writeBoolean(msg.accepted);
    }

    public static PacketRespondTradeOffer decode(RegistryFriendlyByteBuf buf) {
        return new PacketRespondTradeOffer(buf.readUUID(), buf.readBoolean());
    }

    public static void handle(PacketRespondTradeOffer msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer responder = (ServerPlayer) ctx.player();
            try {
                // Any throwable from resolve is logged with the offer id and reported to the
                // responder as OFFER_NOT_FOUND, followed by a revocation.
                resolve(msg, responder);
            } catch (Throwable t) {
                Hats.LOGGER.error("Hat trade accept failed for {}", msg.offerId, t);
                // ctx.player() can yield null. resolve simply returns in that case, and this guard
                // keeps the error path from sending to no one.
                if (responder != null) {
                    HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.OFFER_NOT_FOUND, ""));
                    HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(msg.offerId));
                }
            }
        });
    }

    private static void resolve(PacketRespondTradeOffer msg, ServerPlayer responder) {
        if (responder == null || responder.level().getServer() == null) return;

            TradeOffer offer = TradeOfferStore.get().get(msg.offerId);
            if (offer == null) {
                HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.OFFER_NOT_FOUND, ""));
                return;
            }

            // An offer addressed to someone else gets the same OFFER_NOT_FOUND reply as a missing
            // offer, and it stays in the store.
            if (!offer.receiverUuid.equals(responder.getUUID())) {
                HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.OFFER_NOT_FOUND, ""));
                return;
            }

            // An expired offer is removed as soon as anyone answers it, and the responder is told
            // to drop it.
            if (offer.isExpired(System.currentTimeMillis())) {
                TradeOfferStore.get().remove(msg.offerId);
                HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.OFFER_EXPIRED, ""));
                HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(msg.offerId));
                return;
            }

            // The sender is looked up before the accept or decline branch, because a decline still
            // notifies the sender when they are online.
            ServerPlayer sender = responder.level().getServer().getPlayerList().getPlayer(offer.senderUuid);

            // Declining needs neither the sender online nor the sender in range. The offer is
            // removed, and the sender gets a not-accepted PacketTradeResolved that names the
            // receiver.
            if (!msg.accepted) {
                TradeOfferStore.get().remove(msg.offerId);
                HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(msg.offerId));
                if (sender != null) {
                    HatTradeNetwork.send(sender, new PacketTradeResolved(msg.offerId, false, offer.receiverName));
                }
                return;
            }

            // If the sender is gone or in another level the offer ends, reported with the
            // RECEIVER_OFFLINE type.
            if (sender == null || sender.level() != responder.level()) {
                TradeOfferStore.get().remove(msg.offerId);
                HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.RECEIVER_OFFLINE, ""));
                HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(msg.offerId));
                return;
            }

            // Being out of range does not end the offer. It stays stored, so the receiver can
            // answer again after moving closer.
            if (!TradeHats.inRange(sender, responder)) {
                HatTradeNetwork.send(responder, new PacketTradeError(TradeErrorType.OUT_OF_RANGE, ""));
                return;
            }

            // A single store instance, obtained through the sender, serves both players' counts
            // and transfers below. ensureSeeded runs for each player before any count or take.
            ServerHatUnlocks store = ServerHatUnlocks.get(sender);
            store.ensureSeeded(sender);
            store.ensureSeeded(responder);

            // Equipped ids are captured before the transfer so they can be compared with the
            // offered lists.
            Identifier senderEquipped = TradeHats.equippedId(sender);
            Identifier receiverEquipped = TradeHats.equippedId(responder);

            // Both sides are checked before anything moves, so a failure leaves both inventories
            // untouched. stillOwned has already revoked the offer and reported the error.
            if (!stillOwned(responder, sender, offer, sender, store, offer.senderHats, true)
                    || !stillOwned(responder, sender, offer, responder, store, offer.receiverHats, false)) {
                return;
            }

            // An equipped hat is removed only when it is offered and the owner holds at most one
            // copy. With two copies and one offered, count is 2 and the hat stays on.
            if (senderEquipped != null && offer.senderHats.contains(senderEquipped)
                    && store.count(sender, senderEquipped) <= 1) {
                HatManager.clearHat(sender);
                senderEquipped = null;
            }
            if (receiverEquipped != null && offer.receiverHats.contains(receiverEquipped)
                    && store.count(responder, receiverEquipped) <= 1) {
                HatManager.clearHat(responder);
                receiverEquipped = null;
            }

            // Each listing moves one copy, so an id listed twice moves two copies.
            for (Identifier id : offer.senderHats) {
                store.take(sender, id);
                store.add(responder, id);
            }
            for (Identifier id : offer.receiverHats) {
                store.take(responder, id);
                store.add(sender, id);
            }

            // The offer is removed only after the swap. Snapshots of both players' hats are then
            // taken for the outgoing packets.
            TradeOfferStore.get().remove(msg.offerId);

            List<Identifier> senderUnlocked = List.copyOf(store.copy(sender));
            List<Identifier> receiverUnlocked = List.copyOf(store.copy(responder));

            HatPacketHandler.syncPlayerHatPartToTracking(sender);
            HatPacketHandler.syncPlayerHatPartToTracking(responder);

            // Each player gets their new hat list, the ids received, the ids given away and their
            // equipped hat, which is null if it was cleared above.
            HatTradeNetwork.send(sender,
                    new PacketTradeResolved(msg.offerId, true, offer.receiverName, senderUnlocked,
                            offer.receiverHats, offer.senderHats, senderEquipped));
            HatTradeNetwork.send(responder,
                    new PacketTradeResolved(msg.offerId, true, offer.senderName, receiverUnlocked,
                            offer.senderHats, offer.receiverHats, receiverEquipped));

            PacketSetUnlockedHats.sendTrade(sender, senderUnlocked, senderEquipped,
                    offer.receiverHats, offer.senderHats);
            PacketSetUnlockedHats.sendTrade(responder, receiverUnlocked, receiverEquipped,
                    offer.senderHats, offer.receiverHats);

            // Only the responder gets a revocation here, which clears the finished offer on their
            // side.
            HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(msg.offerId));

            Hats.LOGGER.info("Hat trade accepted: {} -> {} exchanged {} for {}", offer.senderName, offer.receiverName,
                    offer.senderHats, offer.receiverHats);
    }

    /**
     * Returns false after revoking the offer and reporting the first failing id. senderSide only
     * chooses between SENDER_MISSING_HAT and RECEIVER_MISSING_HAT. For example, hats [a, a] with a
     * store count of 1 needs 2 <= max(1, 1), which fails, so a is reported.
     */
    private static boolean stillOwned(ServerPlayer responder, ServerPlayer sender, TradeOffer offer,
                                      ServerPlayer owner, ServerHatUnlocks store, List<Identifier> hats, boolean senderSide) {
        // In COSMETIC mode ownership is not required, but ids must still be hats. Otherwise the
        // owner needs a copy for each time the id is listed, counted by the store, or one copy if
        // only HatDataAccess holds it. The first failing id becomes the error detail.
        for (Identifier id : hats) {
            // Non-hat ids count as missing and abort the trade
            if (TradeHats.isHat(id)
                    && (Config.hatMode == HatMode.COSMETIC
                    || Collections.frequency(hats, id)
                            <= Math.max(store.count(owner, id), HatDataAccess.has(owner, id) ? 1 : 0))) {
                continue;
            }
            revokeAndError(responder, sender, offer,
                    senderSide ? TradeErrorType.SENDER_MISSING_HAT : TradeErrorType.RECEIVER_MISSING_HAT,
                    id.toString());
            return false;
        }
        return true;
    }

    /**
     * Removes the offer, then sends the responder an error and a revocation. The sender, when
     * present, gets only the error.
     */
    private static void revokeAndError(ServerPlayer responder, ServerPlayer sender, TradeOffer offer,
                                       TradeErrorType type, String detail) {
        TradeOfferStore.get().remove(offer.offerId);
        HatTradeNetwork.send(responder, new PacketTradeError(type, detail));
        HatTradeNetwork.send(responder, new PacketTradeOfferRevoked(offer.offerId));
        if (sender != null) {
            HatTradeNetwork.send(sender, new PacketTradeError(type, detail));
        }
    }
}
