/*
 * Defines a payload with no fields that signals the server through its TYPE alone. The buffer
 * constructor, toBytes, encode and decode read or write nothing, so the encoded body is empty.
 * handle queues its work on the main thread and casts the context player to ServerPlayer.
 */
package com.sybeza.hats.common.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketOpenCosmeticMenu implements CustomPacketPayload {

    public static final Type<PacketOpenCosmeticMenu> TYPE =
        new Type<>(Identifier.fromNamespaceAndPath("hats", "open_cosmetic_menu"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenCosmeticMenu> STREAM_CODEC =
        StreamCodec.of(
            (buf, msg) -> PacketOpenCosmeticMenu.encode(buf, msg),
            buf -> PacketOpenCosmeticMenu.decode(buf)
        );

    public PacketOpenCosmeticMenu() {}

    /**
     * Used by decode; the buffer is ignored because no bytes were written for this packet.
     */
    public PacketOpenCosmeticMenu(FriendlyByteBuf buffer) {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketOpenCosmeticMenu msg) {
        msg.toBytes(buf);
    }

    public static PacketOpenCosmeticMenu decode(RegistryFriendlyByteBuf buf) {
        return new PacketOpenCosmeticMenu(buf);
    }

    public void toBytes(FriendlyByteBuf buffer) {}

    public static void handle(final PacketOpenCosmeticMenu msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The cast assumes the payload is handled on the server side, where ctx.player() is a
            // ServerPlayer.
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player != null && !player.isCreative()) {

            }
        });
    }
}
