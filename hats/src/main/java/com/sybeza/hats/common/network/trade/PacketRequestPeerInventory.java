/*
 * Handles a client's request to start building a trade with one player. The server finds the
 * target by UUID, checks that both players share a level and are in trade range, and records a
 * TradeBuilderSession in TradeOfferStore. It then replies with the target's unlocked hats and
 * equipped hat. If a check fails, it replies with a PacketTradeError instead and opens no session.
 */
package com.sybeza.hats.common.network.trade;

import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.trade.TradeBuilderSession;
import com.sybeza.hats.common.trade.TradeErrorType;
import com.sybeza.hats.common.trade.TradeHats;
import com.sybeza.hats.common.trade.TradeOfferStore;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: request peer hat inventory and open a trade builder session for the target.
 * Responds with {@link HatTradeNetwork#send} {@link PacketPeerInventory} or {@link PacketTradeError}.
 */
public class PacketRequestPeerInventory implements CustomPacketPayload {
    public static final Type<PacketRequestPeerInventory> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "request_peer_inventory"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketRequestPeerInventory> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> encode(buf, msg),
            buf -> decode(buf));

    /**
     * UUID of the player whose hats are requested. It is the only field on the wire.
     */
    private final UUID targetUuid;

    public PacketRequestPeerInventory(UUID targetUuid) {
        this.targetUuid = targetUuid;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketRequestPeerInventory msg) {
        buf.writeUUID(msg.targetUuid);
    }

    public static PacketRequestPeerInventory decode(RegistryFriendlyByteBuf buf) {
        return new PacketRequestPeerInventory(buf.readUUID());
    }

    public static void handle(PacketRequestPeerInventory msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sender = (ServerPlayer) ctx.player();
            // Without a sender or a server there is nobody to reply to, so the request ends
            // without any packet.
            if (sender == null || sender.level().getServer() == null) return;

            ServerPlayer target = sender.level().getServer().getPlayerList().getPlayer(msg.targetUuid);
            // A target in another level gets the same RECEIVER_OFFLINE error as a target who is
            // missing from the player list.
            if (target == null || target.level() != sender.level()) {
                HatTradeNetwork.send(sender,
                        new PacketTradeError(TradeErrorType.RECEIVER_OFFLINE, ""));
                return;
            }

            // The range check uses TradeHats.inRange, the same test applied again when an offer is
            // accepted.
            if (!TradeHats.inRange(sender, target)) {
                HatTradeNetwork.send(sender,
                        new PacketTradeError(TradeErrorType.OUT_OF_RANGE, ""));
                return;
            }

            // The session opens only after both checks pass. It is keyed by sender and target and
            // stamped with the current wall-clock time in milliseconds.
            TradeOfferStore.get().openSession(
                    new TradeBuilderSession(sender.getUUID(), msg.targetUuid, System.currentTimeMillis()));

            List<Identifier> hats = HatDataAccess.copyUnlocked(target);
            // Unlocked ids that TradeHats.isHat rejects are filtered out, so the client is shown
            // only ids that count as hats.
            hats = hats.stream().filter(TradeHats::isHat).toList();
            // Null when the target wears nothing. PacketPeerInventory encodes that case with its
            // presence flag.
            Identifier equipped = TradeHats.equippedId(target);
            HatTradeNetwork.send(sender, new PacketPeerInventory(msg.targetUuid, equipped, hats));
        });
    }
}
