/*
 * Carries a complete TradeOffer from the server to the player it is addressed to, so that player's
 * client can show it. STREAM_CODEC hands off to encode and decode, which mirror each other field
 * for field. handle passes the rebuilt packet to ClientTradePackets on the client's main thread.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;
import com.sybeza.hats.common.trade.TradeOffer;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → receiver: full trade offer payload. */
public class PacketIncomingTradeOffer implements CustomPacketPayload {
    /**
     * Namespaced id that pairs this payload with STREAM_CODEC and handle on both sides of the
     * connection.
     */
    public static final Type<PacketIncomingTradeOffer> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "incoming_trade_offer"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketIncomingTradeOffer> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf));

    private final TradeOffer offer;

    public PacketIncomingTradeOffer(TradeOffer offer) {
        this.offer = offer;
    }

    public TradeOffer offer() {
        return offer;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * decode must read in exactly this order: two UUID and name pairs, then the two hat id lists
     * through TradePacketBuffers, then the creation time as a raw long.
     */
    public static void encode(RegistryFriendlyByteBuf buf, PacketIncomingTradeOffer msg) {
        TradeOffer offer = msg.offer;
        buf.writeUUID(offer.offerId);
        buf.writeUUID(offer.senderUuid);
        buf.writeUtf(offer.senderName);
        buf.writeUUID(offer.receiverUuid);
        buf.writeUtf(offer.receiverName);
        TradePacketBuffers.writeIds(buf, offer.senderHats);
        TradePacketBuffers.writeIds(buf, offer.receiverHats);
        buf.writeLong(offer.createdAtMs);
    }

    public static PacketIncomingTradeOffer decode(RegistryFriendlyByteBuf buf) {
        UUID offerId = buf.readUUID();
        UUID senderUuid = buf.readUUID();
        String senderName = buf.readUtf();
        UUID receiverUuid = buf.readUUID();
        String receiverName = buf.readUtf();
        List<Identifier> senderHats = TradePacketBuffers.readIds(buf);
        List<Identifier> receiverHats = TradePacketBuffers.readIds(buf);
        long createdAt = buf.readLong();
        // The constructor takes its arguments in the same order the fields were read.
        return new PacketIncomingTradeOffer(new TradeOffer(offerId, senderUuid, senderName, receiverUuid,
                receiverName, senderHats, receiverHats, createdAt));
    }

    /**
     * enqueueWork moves the work off the network thread. The dist check keeps the client-only
     * ClientTradePackets call from running where there is no client.
     */
    public static void handle(PacketIncomingTradeOffer msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onIncomingOffer(msg);
            }
        });
    }
}
