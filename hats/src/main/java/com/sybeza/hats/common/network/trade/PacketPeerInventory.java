/*
 * Delivers one player's hat inventory to the client that asked to trade with them: the owner's
 * UUID, the optional equipped hat and the list of hat ids. PacketRequestPeerInventory builds it on
 * the server after opening a trade builder session. handle forwards it to ClientTradePackets on
 * the client's main thread.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.client.trade.ClientTradePackets;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/** Server → client: hat inventory snapshot for a trade partner. */
public class PacketPeerInventory implements CustomPacketPayload {
    public static final Type<PacketPeerInventory> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "peer_inventory"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketPeerInventory> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf));

    private final UUID owner;
    /**
     * Null when the owner wears no hat. encode marks this case with a flag instead of writing an
     * id.
     */
    @Nullable
    private final Identifier equipped;
    private final List<Identifier> hats;

    public PacketPeerInventory(UUID owner, @Nullable Identifier equipped, List<Identifier> hats) {
        this.owner = owner;
        this.equipped = equipped;
        // An immutable copy, so the packet's hat list cannot change after construction.
        this.hats = List.copyOf(hats);
    }

    public UUID owner() {
        return owner;
    }

    @Nullable
    public Identifier equipped() {
        return equipped;
    }

    public List<Identifier> hats() {
        return hats;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketPeerInventory msg) {
        buf.writeUUID(msg.owner);
        // The presence flag comes first. For example, with no hat equipped encode writes false,
        // then goes straight to the hat list, and decode reads the flag to decide whether an
        // identifier follows.
        buf.writeBoolean(msg.equipped != null);
        if (msg.equipped != null) buf.writeIdentifier(msg.equipped);
        TradePacketBuffers.writeIds(buf, msg.hats);
    }

    public static PacketPeerInventory decode(RegistryFriendlyByteBuf buf) {
        UUID owner = buf.readUUID();
        // Argument evaluation runs left to right: the UUID, then the flag and the optional id,
        // then the list. This is the same order encode wrote them.
        Identifier equipped = buf.readBoolean() ? buf.readIdentifier() : null;
        return new PacketPeerInventory(owner, equipped, TradePacketBuffers.readIds(buf));
    }

    public static void handle(PacketPeerInventory msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.getDist() == Dist.CLIENT) {
                ClientTradePackets.onPeerInventory(msg);
            }
        });
    }
}
