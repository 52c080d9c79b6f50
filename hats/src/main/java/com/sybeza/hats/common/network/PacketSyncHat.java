/*
 * Sends a complete hat-data compound tag from server to client, where it is applied to the local
 * player through HatDataAccess.apply. The tag is written and read with the buffer's NBT methods.
 * handle queues the work on the main thread and does nothing off the client, when there is no
 * local player, or when the decoded tag is null.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.common.capability.HatDataAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PacketSyncHat implements CustomPacketPayload {
    public static final Type<PacketSyncHat> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "sync_hat"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncHat> STREAM_CODEC = StreamCodec.of(PacketSyncHat::encode, PacketSyncHat::decode);

    private final CompoundTag data;

    public PacketSyncHat(CompoundTag tag) {
        this.data = tag;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketSyncHat msg) {
        buf.writeNbt(msg.data);
    }

    public static PacketSyncHat decode(RegistryFriendlyByteBuf buf) {
        // readNbt can return null; handle checks for this before applying the tag.
        return new PacketSyncHat(buf.readNbt());
    }

    public static void handle(PacketSyncHat msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.getDist() != Dist.CLIENT) {
                return;
            }
            LocalPlayer player = Minecraft.getInstance().player;
            // The player is null when no world is loaded, for example at the title screen.
            if (player != null && msg.data != null) {
                HatDataAccess.apply(player, msg.data);
            }
        });
    }
}
