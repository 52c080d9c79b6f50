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

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    /** A player's profile (the game sends it in the player list); null for other entities. */
    private final GameProfile profile;
    private final Map<Integer, Object> data;

    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        this.entityId = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.yRot = entity.getYRot();
        this.xRot = entity.getXRot();
        this.profile = entity instanceof Player player ? player.getGameProfile() : null;
        this.data = entity.getEntityData().getAll();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleAddEntity(this);
    }

    public int getId() {
        return entityId;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public GameProfile getProfile() {
        return profile;
    }

    public Map<Integer, Object> getData() {
        return data;
    }
}
