// Stand-in for the game's server chunk source: sends the vanilla entity packets to the players tracking an entity, and keeps them.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;
    private final List<SentPacket> sent = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** To the players paired with the entity (the stand-in has no view distance: every player in its level, once it has been added). */
    public void sendToTrackingPlayers(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.trackingPlayers(entity)) {
            send(player, packet);
        }
    }

    /** The same, and to the entity itself when it is a player. */
    public void sendToTrackingPlayersAndSelf(Entity entity, Packet<?> packet) {
        sendToTrackingPlayers(entity, packet);
        if (entity instanceof ServerPlayer self) {
            send(self, packet);
        }
    }

    void send(ServerPlayer player, Packet<?> packet) {
        synchronized (sent) {
            sent.add(new SentPacket(player, packet));
        }
        player.connection.send(packet);
    }

    public List<SentPacket> getSentPackets() {
        synchronized (sent) {
            return List.copyOf(sent);
        }
    }

    public record SentPacket(ServerPlayer receiver, Packet<?> packet) {
    }
}
