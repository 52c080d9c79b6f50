/*
 * Carries a single entity id from server to client and opens the hat stand screen for that entity.
 * The screen class is looked up by name so this common class never links against client code.
 */
package com.sybeza.hats.common.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketOpenHatStand(int entityId) implements CustomPacketPayload {

    public static final Type<PacketOpenHatStand> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "open_hat_stand")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketOpenHatStand> STREAM_CODEC =
            StreamCodec.of((buffer, message) -> encode(buffer, message), PacketOpenHatStand::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buffer, PacketOpenHatStand message) {
        // A VarInt keeps small entity ids short, and decode must read exactly this one value.
        buffer.writeVarInt(message.entityId);
    }

    public static PacketOpenHatStand decode(RegistryFriendlyByteBuf buffer) {
        return new PacketOpenHatStand(buffer.readVarInt());
    }

    public static void handle(PacketOpenHatStand message, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            try {
                // InvocationTargetException is a ReflectiveOperationException, so an exception
                // thrown inside open() is also swallowed silently.
                Class<?> guiClass = Class.forName("com.sybeza.hats.client.gui.HatStandGui");
                guiClass.getMethod("open", int.class).invoke(null, message.entityId);
            } catch (ReflectiveOperationException ignored) {
                // Client GUI class unavailable, e.g. on a dedicated server.
            }
        });
    }
}
