/*
 * Payload that carries a single offer id and nothing else. encode and decode write and read only
 * that UUID. The handler queues ClientTradePackets.onRevoked on the client. In this document
 * PacketSendTradeOffer sends it to a receiver whose earlier offer was replaced in the store.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells a client that a trade OFFER must disappear from the UI.
 *
 * <p>Revocation is keyed by offerId.</p>
 */
public class PacketTradeOfferRevoked implements CustomPacketPayload {
    /**
     * The identifier is "hats:trade_offer_revoked", and both sides must use the same identifier
     * for this packet.
     */
    public static final Type<PacketTradeOfferRevoked> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "trade_offer_revoked"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTradeOfferRevoked> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    private final UUID offerId;

    public PacketTradeOfferRevoked(UUID offerId) {
        this.offerId = offerId;
    }

    public UUID offerId() {
        return offerId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketTradeOfferRevoked packet) {
        // The packet is only the 16-byte UUID, so decode reads exactly what encode wrote.
        buf.writeUUID(packet.offerId);
    }

    public static PacketTradeOfferRevoked decode(RegistryFriendlyByteBuf buf) {
        return new PacketTradeOfferRevoked(buf.readUUID());
    }

    /**
     * Defers UI work until the packet is on the client thread.
     */
    public static void handle(PacketTradeOfferRevoked msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The dist check keeps the client-only call from running on a dedicated server, where
            // the queued task does nothing.
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onRevoked(msg);
            }
        });
    }
}
