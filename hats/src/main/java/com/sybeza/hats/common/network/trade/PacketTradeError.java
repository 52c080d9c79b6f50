/*
 * Carries a trade error type and an optional detail string to a client. The outer class is not a
 * payload itself: TYPE and STREAM_CODEC belong to the nested Payload wrapper, whose encode and
 * decode delegate to the outer ones. The handler unwraps the packet and passes it to the client
 * trade code on the client thread.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;
import com.sybeza.hats.common.trade.TradeErrorType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketTradeError {
    public static final CustomPacketPayload.Type<Payload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("hats", "trade_error"));
    public static final StreamCodec<RegistryFriendlyByteBuf, Payload> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> Payload.encode(buf, msg), buf -> Payload.decode(buf));

    private final TradeErrorType type;
    private final String details;

    public PacketTradeError(TradeErrorType type, String details) {
        this.type = type;
        // A null detail is stored as "", so encode always has a string to write.
        this.details = details == null ? "" : details;
    }

    public TradeErrorType type() {
        return type;
    }

    public String details() {
        return details;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketTradeError msg) {
        // writeEnum puts the constant's ordinal on the wire, so both sides need TradeErrorType
        // constants in the same order.
        buf.writeEnum(msg.type);
        buf.writeUtf(msg.details);
    }

    public static PacketTradeError decode(RegistryFriendlyByteBuf buf) {
        return new PacketTradeError(buf.readEnum(TradeErrorType.class), buf.readUtf());
    }

    public static void handle(Payload msg, IPayloadContext ctx) {
        // The packet is unwrapped before queuing, so the lambda captures only the inner packet.
        PacketTradeError packet = msg.packet();
        ctx.enqueueWork(() -> {
            // The dist check keeps the client-only ClientTradePackets call from running on a
            // dedicated server.
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onError(packet);
            }
        });
    }

    /**
     * Wraps a PacketTradeError so it can travel as a CustomPacketPayload under this file's TYPE.
     */
    public static final class Payload implements CustomPacketPayload {
        private final PacketTradeError packet;

        public Payload(PacketTradeError packet) {
            this.packet = packet;
        }

        public PacketTradeError packet() {
            return packet;
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        public static void encode(RegistryFriendlyByteBuf buf, Payload msg) {
            PacketTradeError.encode(buf, msg.packet);
        }

        public static Payload decode(RegistryFriendlyByteBuf buf) {
            return new Payload(PacketTradeError.decode(buf));
        }
    }
}
