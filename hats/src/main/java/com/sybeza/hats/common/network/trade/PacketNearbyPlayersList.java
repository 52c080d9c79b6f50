/*
 * Sends a client the server's list of possible trade partners as UUID and name pairs.
 * PacketRequestNearbyPlayers builds the list on the server and sends it through HatTradeNetwork.
 * On arrival, decode rebuilds the entries and handle forwards them to ClientTradePackets on the
 * client's main thread.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: list of players eligible for trading (in range, online). */
public class PacketNearbyPlayersList implements CustomPacketPayload {
    public static final Type<PacketNearbyPlayersList> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "nearby_players_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketNearbyPlayersList> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf));

    private final List<Entry> players;

    public PacketNearbyPlayersList(List<Entry> players) {
        // List.copyOf takes an immutable snapshot, so later changes to the caller's list do not
        // reach the packet, and a null entry fails here rather than inside encode.
        this.players = List.copyOf(players);
    }

    public List<Entry> players() {
        return players;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Entry(UUID uuid, String name) {}

    public static void encode(RegistryFriendlyByteBuf buf, PacketNearbyPlayersList msg) {
        // A VarInt count comes before the entries so decode knows how many UUID and name pairs
        // follow. An empty list is written as a count of zero and nothing else.
        buf.writeVarInt(msg.players.size());
        for (Entry entry : msg.players) {
            buf.writeUUID(entry.uuid());
            buf.writeUtf(entry.name());
        }
    }

    public static PacketNearbyPlayersList decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The list is presized from the wire count. Each entry is read UUID first, then name,
        // matching encode.
        List<Entry> players = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            players.add(new Entry(buf.readUUID(), buf.readUtf()));
        }
        return new PacketNearbyPlayersList(players);
    }

    public static void handle(PacketNearbyPlayersList msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Client-only handling runs on the client's main thread, guarded by the dist check.
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onNearbyPlayers(msg);
            }
        });
    }
}
