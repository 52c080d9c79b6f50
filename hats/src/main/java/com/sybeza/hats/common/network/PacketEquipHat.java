/*
 * Carries one hat choice as an ItemStack to the server, which passes it to
 * ServerHatHandler.handleEquip for the sending player. The stack comes either from a registry id
 * string, resolved to a one-item stack or ItemStack.EMPTY, or from a given stack that is copied.
 * STREAM_CODEC writes and reads only that stack.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.common.server.ServerHatHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketEquipHat implements CustomPacketPayload {

    public static final Type<PacketEquipHat> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "equip_hat"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketEquipHat> STREAM_CODEC =
        StreamCodec.of(
            (buf, msg) -> PacketEquipHat.encode(buf, msg),
            buf -> PacketEquipHat.decode(buf)
        );

    private final ItemStack hat;

    public PacketEquipHat(String hatId) {
        // tryParse returns null on a malformed id instead of throwing.
        Identifier id = Identifier.tryParse(hatId);
        Item item = id != null ? BuiltInRegistries.ITEM.getValue(id) : null;
        // The string "none" is tested separately so it always becomes EMPTY, even when it parses
        // and resolves to an item.
        this.hat = item != null && !"none".equals(hatId) ? new ItemStack(item) : ItemStack.EMPTY;
    }

    public PacketEquipHat(ItemStack hat) {
        // Copying keeps later changes to the caller's stack out of the packet.
        this.hat = hat == null ? ItemStack.EMPTY : hat.copy();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketEquipHat msg) {
        // The optional codec accepts an empty stack, so "no hat" survives the round trip.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, msg.hat);
    }

    public static PacketEquipHat decode(RegistryFriendlyByteBuf buf) {
        return new PacketEquipHat(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
    }

    public static void handle(final PacketEquipHat msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player != null) {
                ServerHatHandler.handleEquip(player, msg.hat);
            }
        });
    }
}
