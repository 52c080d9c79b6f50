// Stand-in for the game's spawn-entity packet: what the client needs to make its own copy of an entity.
package net.minecraft.network.protocol.game;

import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** A player's profile goes with it (the game sends it in the player list); it is null for other entities. */
public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z,
                                         float yRot, float xRot, GameProfile profile, Map<Integer, Object> data)
        implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        // All synced data travels here; the game sends it in its own packet.
        this(entity.getId(), entity.getUUID(), entity.getType(), entity.getX(), entity.getY(), entity.getZ(),
                entity.getYRot(), entity.getXRot(), entity instanceof Player player ? player.getGameProfile() : null,
                entity.getEntityData().getAll());
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }
}
