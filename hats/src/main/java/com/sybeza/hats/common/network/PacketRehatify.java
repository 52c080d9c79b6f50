/*
 * Tells the client to play the rehatify effect, a poof sound with poof and firework particles, on
 * the entity whose id it carries. The id travels as a plain int. Handling runs on the main thread
 * and quietly stops if there is no client level or the id is not a loaded living entity.
 */
package com.sybeza.hats.common.network;

import com.sybeza.hats.common.sound.HatsSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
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
 * Server → client: play the rehatify effect (sound + particles) on an entity
 * whose hat was just stripped.
 */
public class PacketRehatify implements CustomPacketPayload {

    public static final Type<PacketRehatify> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("hats", "rehatify"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PacketRehatify> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> encode(buf, msg), PacketRehatify::decode);

    private final int entityId;

    public PacketRehatify(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(RegistryFriendlyByteBuf buf, PacketRehatify msg) {
        // The id is written as a fixed four-byte int, and decode must read it the same way.
        buf.writeInt(msg.entityId);
    }

    public static PacketRehatify decode(RegistryFriendlyByteBuf buf) {
        return new PacketRehatify(buf.readInt());
    }

    public static void handle(PacketRehatify msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (FMLEnvironment.getDist() != Dist.CLIENT) return;

            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) return;

            // The entity may not be loaded on this client, for example when it is out of range;
            // getEntity then returns null and nothing plays.
            Entity entity = minecraft.level.getEntity(msg.entityId);
            if (!(entity instanceof LivingEntity living)) return;

            // The pitch varies randomly between 0.85 and 1.15.
            living.playSound(HatsSounds.POOF.get(), 1.0f,
                    1.0f + (living.getRandom().nextFloat() * 2f - 1f) * 0.15f);

            // Twenty poof particles appear at random points within the entity's bounding box, with
            // Gaussian drift of standard deviation 0.02; ten firework sparks follow with 0.03.
            for (int i = 0; i < 20; i++) {
                minecraft.level.addParticle(ParticleTypes.POOF,
                        living.getRandomX(1.0),
                        living.getRandomY(),
                        living.getRandomZ(1.0),
                        living.getRandom().nextGaussian() * 0.02,
                        living.getRandom().nextGaussian() * 0.02,
                        living.getRandom().nextGaussian() * 0.02);
            }
            for (int i = 0; i < 10; i++) {
                minecraft.level.addParticle(ParticleTypes.FIREWORK,
                        living.getRandomX(1.0),
                        living.getRandomY(),
                        living.getRandomZ(1.0),
                        living.getRandom().nextGaussian() * 0.03,
                        living.getRandom().nextGaussian() * 0.03,
                        living.getRandom().nextGaussian() * 0.03);
            }
        });
    }
}
