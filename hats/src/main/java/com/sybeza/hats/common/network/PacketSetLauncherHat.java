/*
 * Sent when the player picks a hat on the client: the server receives the chosen hat id string and
 * the hand used, and stores the id on the launcher in that hand. The stored string is what the
 * launcher later resolves when it fires.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.common.launcher.HatLaunch;
import com.sybeza.hats.common.launcher.HatLauncherItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: write the chosen hat id (or ":random") into the
 * launcher stack the player is holding.
 */
public class PacketSetLauncherHat implements CustomPacketPayload {

    public static final Type<PacketSetLauncherHat> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "set_launcher_hat"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSetLauncherHat> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), PacketSetLauncherHat::decode);

    private final String hatId;
    private final InteractionHand hand;

    public PacketSetLauncherHat(String hatId, InteractionHand hand) {
        // A null choice becomes the ":random" sentinel, so writeUtf never receives null and the
        // server always gets a string.
        this.hatId = hatId == null ? ":random" : hatId;
        this.hand = hand;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketSetLauncherHat msg) {
        buf.writeUtf(msg.hatId);
        // The hand goes over as an enum, and decode reads the string and then the hand in this
        // same order.
        buf.writeEnum(msg.hand);
    }

    public static PacketSetLauncherHat decode(RegistryFriendlyByteBuf buf) {
        return new PacketSetLauncherHat(buf.readUtf(), buf.readEnum(InteractionHand.class));
    }

    public static void handle(PacketSetLauncherHat msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;
            ItemStack stack = player.getItemInHand(msg.hand);
            // The id is stored only if the item in that hand is still a launcher, so a hand swap
            // after the picker opened writes nothing.
            if (stack.getItem() instanceof HatLauncherItem) {
                HatLaunch.storeId(stack, msg.hatId);
                // Marks the inventory as changed so the edited stack is picked up.
                player.getInventory().setChanged();
            }
        });
    }
}
