package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;
import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Trade packet routing. Packets are always sent over the network; on a client distribution they are
 * additionally handed to the client mailbox directly when the player is the local host.
 */
public final class HatTradeNetwork {
    private HatTradeNetwork() {}

    public static void send(ServerPlayer player, Object packet) {
        if (player == null) return;
        // Error packets go on the wire wrapped in their Payload; the local-host mailbox below gets
        // the unwrapped packet.
        Object outbound = packet instanceof PacketTradeError error ? new PacketTradeError.Payload(error) : packet;
        HatPacketHandler.sendToPlayer(player, outbound);
        // The client mailbox is only reachable on a client distribution, so it is skipped on a
        // dedicated server.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            ClientTradePackets.deliverIfLocalHost(player, packet);
        }
    }
}
