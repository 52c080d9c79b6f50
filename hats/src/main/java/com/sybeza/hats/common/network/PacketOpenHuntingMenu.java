package com.sybeza.hats.common.network;

import com.sybeza.hats.common.capability.HatDataAccess;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sent by the client when the hat menu opens in hunting mode. Payload with no fields; only its
 * type id carries meaning. The server answers with the player's hat data, so the menu lists the
 * hats the player has actually hunted.
 */
public class PacketOpenHuntingMenu implements CustomPacketPayload {

    public static final Type<PacketOpenHuntingMenu> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("hats", "open_hunting_menu"));

    /**
     * Both directions go through toBytes and the buffer constructor, so any new field is added in
     * those two places.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenHuntingMenu> STREAM_CODEC =
        StreamCodec.of(
            (buf, msg) -> PacketOpenHuntingMenu.encode(buf, msg),
            buf -> PacketOpenHuntingMenu.decode(buf)
        );

    public PacketOpenHuntingMenu() {}

    /**
     * The payload has no fields, so nothing is read; this matches the empty toBytes.
     */
    public PacketOpenHuntingMenu(FriendlyByteBuf buffer) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketOpenHuntingMenu msg) {
        msg.toBytes(buf);
    }

    public static PacketOpenHuntingMenu decode(RegistryFriendlyByteBuf buf) {
        return new PacketOpenHuntingMenu(buf);
    }

    /**
     * Writes nothing. Anything written here must be read back in the buffer constructor, in the
     * same order.
     */
    public void toBytes(FriendlyByteBuf buffer) {}

    public static void handle(final PacketOpenHuntingMenu msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast holds only where the context player is a ServerPlayer, so this handler
            // belongs on the server-bound side.
            ServerPlayer player = (ServerPlayer) ctx.player();
            // Creative-mode players see every hat, so only the others need their hunted hats.
            // The answer is the hat data alone: an unlock-list packet would rebuild the menu,
            // which would report its opening again.
            if (player != null && !player.isCreative()) {
                // The reply is a PacketSyncHat built from the player's primary hat data. A null or
                // creative player gets no reply at all.
                HatPacketHandler.sendToPlayer(player, new PacketSyncHat(HatDataAccess.primaryNbt(player)));
            }
        });
    }
}
