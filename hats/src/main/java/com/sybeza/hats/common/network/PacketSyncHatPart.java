package com.sybeza.hats.common.network;

import com.sybeza.hats.common.hat.HatPart;
import com.sybeza.hats.common.hat.HatPartCapability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sends a living entity's {@link HatPart} state to the client as an entity id plus the raw
 * {@link CompoundTag}. The capability is resolved on the client when the packet is handled.
 * Syncs whose entity isn't loaded on the client yet are buffered and retried.
 */
public class PacketSyncHatPart implements CustomPacketPayload {

    public static final Type<PacketSyncHatPart> TYPE = new Type<>(Identifier.fromNamespaceAndPath("hats", "sync_hat_part"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketSyncHatPart> STREAM_CODEC =
        StreamCodec.of(
            (buf, msg) -> PacketSyncHatPart.encode(buf, msg),
            buf -> PacketSyncHatPart.decode(buf)
        );

    /** A sync that arrived before the target entity existed on the client. Kept briefly and
     *  re-applied once the entity becomes available. */
    private static final class Pending {
        private final CompoundTag tag;
        private int ticks;
        private Pending(CompoundTag tag) { this.tag = tag; }
    }

    /**
     * Keyed by entity id, so a newer sync for the same entity replaces the older pending one and
     * resets its count. The map is touched only from queued work and flushPending, so it is
     * expected to stay on the client main thread.
     */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();

    private final int entityId;
    private final CompoundTag tag;

    public PacketSyncHatPart(int entityId, CompoundTag tag) {
        this.entityId = entityId;
        this.tag = tag;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketSyncHatPart msg) {
        buf.writeInt(msg.entityId);
        buf.writeNbt(msg.tag);
    }

    public static PacketSyncHatPart decode(RegistryFriendlyByteBuf buf) {
        // Fields are read in the same order encode writes them: int id, then NBT.
        return new PacketSyncHatPart(buf.readInt(), buf.readNbt());
    }

    public static void handle(final PacketSyncHatPart msg, final IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Only applied on the client
            if (FMLEnvironment.getDist() != Dist.CLIENT) return;
            // If the entity isn't on the client yet, buffer it and apply it later.
            if (!apply(msg.entityId, msg.tag) && msg.tag != null) {
                // The tag is copied so the buffered state does not share a tag with the packet.
                PENDING.put(msg.entityId, new Pending(msg.tag.copy()));
            }
        });
    }

    /** Applies any buffered sync once its entity has become available; drops it after 40 failed attempts. */
    public static void flushPending() {
        if (PENDING.isEmpty() || FMLEnvironment.getDist() != Dist.CLIENT) return;
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, no pending entity can ever resolve, so everything is dropped, for
        // example on disconnect.
        if (mc.level == null) { PENDING.clear(); return; }
        Iterator<Map.Entry<Integer, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            // The counter goes up only after a failed apply. With a call once per tick, an entry
            // is removed on the 41st failure, about two seconds at 20 ticks per second.
            if (apply(entry.getKey(), entry.getValue().tag) || ++entry.getValue().ticks > 40) {
                it.remove(); // applied, or gave up
            }
        }
    }

    /** Resolves the capability client-side and deserializes the synced tag. Returns true only if
     *  the target entity was found and is a living entity. */
    private static boolean apply(int entityId, CompoundTag tag) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || tag == null) return false;
        Entity entity = mc.level.getEntity(entityId);
        if (entity instanceof LivingEntity living) {
            // getData creates the attachment when it is absent, so a found living entity always
            // receives the state.
            HatPart part = living.getData(HatPartCapability.HAT_PART);
            part.deserializeNBT(tag);
            return true;
        }
        return false;
    }
}
