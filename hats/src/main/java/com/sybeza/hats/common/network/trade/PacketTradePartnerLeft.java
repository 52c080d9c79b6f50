/*
 * Payload with a single UUID field, written and read alone by encode and decode. The handler
 * queues ClientTradePackets.onPartnerLeft on the client thread and passes it the whole packet, so
 * the client code decides how targetUuid is used. On a dedicated server the queued task does
 * nothing.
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
 * Tells a client that its trade partner left the trade.
 */
public class PacketTradePartnerLeft implements CustomPacketPayload {
    /**
     * The identifier is "hats:trade_partner_left", and both sides must use the same identifier for
     * this packet.
     */
    public static final Type<PacketTradePartnerLeft> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "trade_partner_left"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTradePartnerLeft> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    private final UUID targetUuid;

    public PacketTradePartnerLeft(UUID targetUuid) {
        this.targetUuid = targetUuid;
    }

    public UUID targetUuid() {
        return targetUuid;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketTradePartnerLeft msg) {
        // The UUID is the whole body of the packet; decode reads it back with readUUID.
        buf.writeUUID(msg.targetUuid);
    }

    public static PacketTradePartnerLeft decode(RegistryFriendlyByteBuf buf) {
        return new PacketTradePartnerLeft(buf.readUUID());
    }

    /**
     * Defers client handling until the packet is on the client thread.
     */
    public static void handle(PacketTradePartnerLeft msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The dist check keeps ClientTradePackets, which is client-only, from being called
            // outside a client.
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onPartnerLeft(msg);
            }
        });
    }
}
