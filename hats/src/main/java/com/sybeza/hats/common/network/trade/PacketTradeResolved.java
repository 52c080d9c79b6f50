/*
 * The wire format depends on accepted. encode writes the offer id, the accepted flag and the other
 * player's name, then writes accepted a second time as a presence flag. Only when it is true does
 * it add the three id lists and an optional equipped hat. decode reads that flag and, when it is
 * false, builds the packet through the short constructor with empty lists and no equipped hat. So
 * a declined packet built with non-empty lists arrives with them empty: for example, accepted
 * false with gained [a] decodes with gained []. The handler hands the decoded packet to
 * ClientTradePackets.onResolved on the client thread.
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

/**
 * Tells each side of an offer how it was answered: the proposer on a decline, both players on an
 * acceptance.
 */
public class PacketTradeResolved implements CustomPacketPayload {
    public static final Type<PacketTradeResolved> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "trade_resolved"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketTradeResolved> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), buf -> decode(buf));

    /** The offer this resolution belongs to. */
    private final UUID offerId;
    /** Whether the offer was accepted. */
    private final boolean accepted;
    /** Name of the other player in the offer. */
    private final String otherName;
    /** Hats unlocked by the trade. */
    private final List<Identifier> unlocked;
    /** Hats gained in the trade. */
    private final List<Identifier> gained;
    /** Hats lost in the trade. */
    private final List<Identifier> lost;
    /** Hat equipped after the trade, if any. */
    @Nullable
    private final Identifier equipped;

    /**
     * Used for outcomes that carry no inventory change: all three lists are empty and equipped is
     * null.
     */
    public PacketTradeResolved(UUID offerId, boolean accepted, String otherName) {
        this(offerId, accepted, otherName, List.of(), List.of(), List.of(), null);
    }

    public PacketTradeResolved(
            UUID offerId,
            boolean accepted,
            String otherName,
            List<Identifier> unlocked,
            List<Identifier> gained,
            List<Identifier> lost,
            @Nullable Identifier equipped
    ) {
        this.offerId = offerId;
        this.accepted = accepted;
        this.otherName = otherName;
        // Each list is copied into an unmodifiable list, so a null list or a null element throws
        // here; equipped is the only field allowed to be null.
        this.unlocked = List.copyOf(unlocked);
        this.gained = List.copyOf(gained);
        this.lost = List.copyOf(lost);
        this.equipped = equipped;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public UUID offerId() {
        return offerId;
    }

    public boolean accepted() {
        return accepted;
    }

    public String otherName() {
        return otherName;
    }

    public List<Identifier> unlocked() {
        return unlocked;
    }

    public List<Identifier> gained() {
        return gained;
    }

    public List<Identifier> lost() {
        return lost;
    }

    @Nullable
    public Identifier equipped() {
        return equipped;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketTradeResolved msg) {
        buf.writeUUID(msg.offerId);
        buf.writeBoolean(msg.accepted);
        buf.writeUtf(msg.otherName);
        // Presence flag for the inventory lists, read back as hasInventory
        buf.writeBoolean(msg.accepted);
        // On a decline nothing after the flag is written, so any lists passed to the long
        // constructor are not sent.
        if (msg.accepted) {
            TradePacketBuffers.writeIds(buf, msg.unlocked);
            TradePacketBuffers.writeIds(buf, msg.gained);
            TradePacketBuffers.writeIds(buf, msg.lost);
            // The equipped hat has its own presence flag, because the id lists have no null form.
            buf.writeBoolean(msg.equipped != null);
            if (msg.equipped != null) {
                buf.writeIdentifier(msg.equipped);
            }
        }
    }

    public static PacketTradeResolved decode(RegistryFriendlyByteBuf buf) {
        UUID offerId = buf.readUUID();
        boolean accepted = buf.readBoolean();
        String otherName = buf.readUtf();
        // For packets written by encode, hasInventory always equals accepted.
        boolean hasInventory = buf.readBoolean();
        if (!hasInventory) {
            return new PacketTradeResolved(offerId, accepted, otherName);
        }
        List<Identifier> unlocked = TradePacketBuffers.readIds(buf);
        List<Identifier> gained = TradePacketBuffers.readIds(buf);
        List<Identifier> lost = TradePacketBuffers.readIds(buf);
        // The equipped flag comes after the three lists, the same order encode writes them.
        Identifier equipped = buf.readBoolean() ? buf.readIdentifier() : null;
        return new PacketTradeResolved(offerId, accepted, otherName, unlocked, gained, lost, equipped);
    }

    /**
     * Defers client handling to the client thread.
     */
    public static void handle(PacketTradeResolved msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Off the client the task returns without calling any client code.
            if (FMLEnvironment.getDist() != Dist.CLIENT) {
                return;
            }
            ClientTradePackets.onResolved(msg);
        });
    }
}
