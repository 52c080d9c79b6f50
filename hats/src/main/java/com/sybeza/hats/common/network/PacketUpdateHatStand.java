/*
 * Request from a client to put a hat on a hat stand entity, or take it off, with the stand
 * identified by entity id. The server checks the stand's distance and the item type, clamps the
 * stack to one, and then sets or clears the hat through HatManager. An empty stack is a valid
 * payload and means clear.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hatstand.HatStandEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PacketUpdateHatStand(int entityId, ItemStack hat) implements CustomPacketPayload {
    public static final Type<PacketUpdateHatStand> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "update_hat_stand"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketUpdateHatStand> STREAM_CODEC = StreamCodec.of(PacketUpdateHatStand::encode, PacketUpdateHatStand::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buffer, PacketUpdateHatStand message) {
        buffer.writeVarInt(message.entityId);
        // The optional codec allows an empty stack, which the handler treats as a request to
        // remove the hat.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, message.hat);
    }

    public static PacketUpdateHatStand decode(RegistryFriendlyByteBuf buffer) {
        return new PacketUpdateHatStand(
                buffer.readVarInt(),
                ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer)
        );
    }

    public static void handle(PacketUpdateHatStand message, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // This payload is handled on the server, so the context player is the sending
            // ServerPlayer.
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) {
                return;
            }
            // An unknown id gives null, which fails the instanceof check below.
            Entity entity = player.level().getEntity(message.entityId);
            // Only stands within 8 blocks can be changed
            if (!(entity instanceof HatStandEntity stand) || player.distanceToSqr(stand) > 64.0) {
                return;
            }
            // A copy is taken so clamping the count does not change the stack held by the packet.
            ItemStack requested = message.hat.copy();
            // Empty stacks pass through as a clear request; a non-empty stack must be a HatItem.
            if (!requested.isEmpty() && !(requested.getItem() instanceof HatItem)) {
                return;
            }
            // A stack of 5 becomes 1; an empty stack keeps count 0 and stays empty.
            requested.setCount(Math.min(1, requested.getCount()));
            if (requested.isEmpty()) {
                HatManager.clearHat(stand);
            } else {
                HatManager.setHatStack(stand, requested);
            }
        });
    }
}
