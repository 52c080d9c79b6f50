/*
 * Carries a player's proposed hat trade to the server: the receiver's UUID, the hats the sender
 * gives and the hats it asks for. The codec writes the UUID and then the two id lists, always in
 * that order. The handler runs its checks in a fixed order (receiver present and in the same
 * level, offer not empty, players in range, both players have hat data, ownership of every listed
 * hat), and the first check that fails sends a PacketTradeError back to the sender and stops. When
 * all checks pass it builds a TradeOffer, stores it, tells the receiver to drop any offer it
 * displaced, closes the sender's session and forwards the new offer to the receiver.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.trade.TradeErrorType;
import com.sybeza.hats.common.trade.TradeHats;
import com.sybeza.hats.common.trade.TradeOffer;
import com.sybeza.hats.common.trade.TradeOfferStore;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketSendTradeOffer implements CustomPacketPayload {
    public static final Type<PacketSendTradeOffer> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "send_trade_offer"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSendTradeOffer> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    private final UUID receiverUuid;
    private final List<Identifier> senderHats;
    private final List<Identifier> receiverHats;

    public PacketSendTradeOffer(UUID receiverUuid, List<Identifier> senderHats, List<Identifier> receiverHats) {
        this.receiverUuid = receiverUuid;
        // List.copyOf gives an unmodifiable copy and throws NullPointerException on a null list or
        // a null element, so both lists are fixed once the packet exists.
        this.senderHats = List.copyOf(senderHats);
        this.receiverHats = List.copyOf(receiverHats);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The write order here must match the read order in decode.
     */
    public static void encode(RegistryFriendlyByteBuf buf, PacketSendTradeOffer msg) {
        buf.writeUUID(msg.receiverUuid);
        TradePacketBuffers.writeIds(buf, msg.senderHats);
        TradePacketBuffers.writeIds(buf, msg.receiverHats);
    }

    /**
     * Java evaluates arguments left to right, so the first readIds fills senderHats and the second
     * fills receiverHats, matching encode.
     */
    public static PacketSendTradeOffer decode(RegistryFriendlyByteBuf buf) {
        return new PacketSendTradeOffer(
                buf.readUUID(),
                TradePacketBuffers.readIds(buf),
                TradePacketBuffers.readIds(buf)
        );
    }

    public static void handle(PacketSendTradeOffer msg, IPayloadContext ctx) {
        // The work is queued so that the player list, levels and hat data are read on the thread
        // that owns them, not the network thread.
        ctx.enqueueWork(() -> {
            // The context player is cast to ServerPlayer, so this handler only runs on the server.
            ServerPlayer sender = (ServerPlayer) ctx.player();
            if (sender == null || sender.level().getServer() == null) {
                return;
            }
            ServerPlayer receiver = sender.level().getServer().getPlayerList().getPlayer(msg.receiverUuid);
            // A receiver in another level gets the same RECEIVER_OFFLINE error as one who is not
            // online.
            if (receiver == null || receiver.level() != sender.level()) {
                HatTradeNetwork.send(sender, new PacketTradeError(TradeErrorType.RECEIVER_OFFLINE, ""));
                return;
            }
            // Only an offer with both lists empty is rejected, so a one-sided offer (a gift or a
            // request) still goes through.
            if (msg.senderHats.isEmpty() && msg.receiverHats.isEmpty()) {
                HatTradeNetwork.send(sender, new PacketTradeError(TradeErrorType.EMPTY_OFFER, ""));
                return;
            }
            if (!TradeHats.inRange(sender, receiver)) {
                HatTradeNetwork.send(sender, new PacketTradeError(TradeErrorType.OUT_OF_RANGE, ""));
                return;
            }

            // If either player has no hat data at all, the sender also gets RECEIVER_OFFLINE, with
            // no detail text.
            if (HatDataAccess.all(sender).isEmpty() || HatDataAccess.all(receiver).isEmpty()) {
                HatTradeNetwork.send(sender, new PacketTradeError(TradeErrorType.RECEIVER_OFFLINE, ""));
                return;
            }


            // The check short-circuits: the sender's hats are checked first, the receiver's list
            // is skipped if the sender's fails, and only the first failing id is reported;
            // validateOwned has already sent the error, so this only returns.
            if (!validateOwned(sender, sender, msg.senderHats, true) || !validateOwned(sender, receiver, msg.receiverHats, false)) {
                return;
            }

            // Each offer gets a fresh random id, both players' UUIDs and profile names, the hat
            // lists as sent, and the current wall-clock time in milliseconds.
            TradeOffer offer = new TradeOffer(
                    UUID.randomUUID(),
                    sender.getUUID(),
                    sender.getGameProfile().name(),
                    receiver.getUUID(),
                    receiver.getGameProfile().name(),
                    msg.senderHats,
                    msg.receiverHats,
                    System.currentTimeMillis()
            );

            // A non-null result is an earlier offer that the store displaced; the receiver is told
            // its id so that it can remove it before the new one arrives.
            TradeOffer replaced = TradeOfferStore.get().addOrReplace(offer);
            if (replaced != null) {
                HatTradeNetwork.send(receiver, new PacketTradeOfferRevoked(replaced.offerId));
            }
            TradeOfferStore.get().closeSession(sender.getUUID());
            HatTradeNetwork.send(receiver, new PacketIncomingTradeOffer(offer));
        });
    }

    /**
     * Returns false on the first id that is not a hat, or that the owner lacks while the mode is
     * not COSMETIC; the error goes to notify and carries the id as its detail. For example, in
     * COSMETIC mode a valid hat id the owner lacks passes, while in any other mode it fails with
     * SENDER_MISSING_HAT when senderSide is true.
     */
    private static boolean validateOwned(ServerPlayer notify, ServerPlayer owner, List<Identifier> hats, boolean senderSide) {
        for (Identifier id : hats) {
            if (!TradeHats.isHat(id) || (Config.hatMode != HatMode.COSMETIC && !HatDataAccess.has(owner, id))) {
                HatTradeNetwork.send(notify, new PacketTradeError(
                        senderSide ? TradeErrorType.SENDER_MISSING_HAT : TradeErrorType.RECEIVER_MISSING_HAT, id.toString()));
                return false;
            }
        }
        return true;
    }
}
