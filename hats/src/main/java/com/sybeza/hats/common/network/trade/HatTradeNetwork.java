package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.server.level.ServerPlayer;

/**
 * Trade packet routing. Packets are always sent over the network, which also reaches the local
 * host's own client.
 */
public final class HatTradeNetwork {
    private HatTradeNetwork() {}

    public static void send(ServerPlayer player, Object packet) {
        if (player == null) return;
        // Error packets go on the wire wrapped in their Payload.
        Object outbound = packet instanceof PacketTradeError error ? new PacketTradeError.Payload(error) : packet;
        HatPacketHandler.sendToPlayer(player, outbound);
    }
}
