/*
 * Carries a single hat item stack from server to client to report that a hat was unlocked. The
 * payload is an item stack encoded with the registry-aware codec. Handling runs on the main thread
 * and hands off by reflection to a client class named only as a string.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.Hats;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketHatUnlocked implements CustomPacketPayload {
    // Kept as a string so the client class is never resolved on a dedicated server.
    private static final String CLIENT_HAT_HANDLERS =
            "com.sybeza.hats.client.network.PacketHatUnlockedClient";

    public static final Type<PacketHatUnlocked> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "hat_unlocked"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketHatUnlocked> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), PacketHatUnlocked::decode);

    private final ItemStack hatStack;

    public PacketHatUnlocked(ItemStack hatStack) {
        // The stack is copied so later changes to the caller's stack cannot alter what gets sent.
        this.hatStack = hatStack.copy();
    }

    public ItemStack getHatStack() {
        return hatStack;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketHatUnlocked msg) {
        // Uses the full item stack codec, so components on the stack travel with it, and decode
        // must read it back the same way.
        ItemStack.STREAM_CODEC.encode(buf, msg.hatStack);
    }

    public static PacketHatUnlocked decode(RegistryFriendlyByteBuf buf) {
        return new PacketHatUnlocked(ItemStack.STREAM_CODEC.decode(buf));
    }

    public static void handle(PacketHatUnlocked msg, IPayloadContext ctx) {
        // enqueueWork moves the handling from the network thread onto the main game thread.
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.getDist() != Dist.CLIENT) {
                return;
            }
            try {
                // Looks up a static handle(PacketHatUnlocked) on the client class. Any failure,
                // including a missing class or an exception inside the handler, is logged instead
                // of thrown.
                Class.forName(CLIENT_HAT_HANDLERS)
                        .getMethod("handle", PacketHatUnlocked.class)
                        .invoke(null, msg);
            } catch (Throwable t) {
                Hats.LOGGER.error("Failed to handle hat unlocked packet on client", t);
            }
        });
    }
}
