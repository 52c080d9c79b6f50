/*
 * Answers a client's request for possible trade partners with a PacketNearbyPlayersList. The
 * request carries no data. handle scans every online player and keeps those who are in the
 * sender's level and within a fixed radius.
 */
package com.sybeza.hats.common.network.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: request list of players the sender can trade with.
 * Responds with {@link HatTradeNetwork#send} {@link PacketNearbyPlayersList}.
 */
public class PacketRequestNearbyPlayers implements CustomPacketPayload {
    public static final Type<PacketRequestNearbyPlayers> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "request_nearby_players"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketRequestNearbyPlayers> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Nothing is written, because the packet type alone is the request, and decode returns a fresh
     * empty instance.
     */
    public static void encode(RegistryFriendlyByteBuf buf, PacketRequestNearbyPlayers msg) {}

    public static PacketRequestNearbyPlayers decode(RegistryFriendlyByteBuf buf) {
        return new PacketRequestNearbyPlayers();
    }

    public static void handle(PacketRequestNearbyPlayers msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) ctx.player();
            // Without a player or a server there is nobody to answer, so the request is dropped
            // without a reply.
            if (sender == null || sender.level().getServer() == null) return;

            List<PacketNearbyPlayersList.Entry> nearby = new ArrayList<>();
            // The radius is 4 blocks, compared squared (16) against distanceToSqr so no square
            // root is needed. For example, a player offset by 3 on x and 3 on z has a squared
            // distance of 18 and is left out.
            double range = 4.0;
            double rangeSq = range * range;

            for (ServerPlayer other : sender.level().getServer().getPlayerList().getPlayers()) {
                // The sender is skipped. Players in other levels are skipped before distance is
                // measured, because their positions are not comparable.
                if (other == sender) continue;
                if (other.level() != sender.level()) continue;
                if (other.distanceToSqr(sender) > rangeSq) continue;
                nearby.add(new PacketNearbyPlayersList.Entry(other.getUUID(), other.getGameProfile().name()));
            }

            // The list is sent even when it is empty, so the client gets a reply to every request
            // that passes the early check.
            HatTradeNetwork.send(sender, new PacketNearbyPlayersList(nearby));
        });
    }
}
