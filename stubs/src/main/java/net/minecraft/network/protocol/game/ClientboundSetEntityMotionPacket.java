// Stand-in for the game's entity-motion packet: the entity id and its motion when sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.entityId = entity.getId();
        // The motion is kept at full precision; the game's packet loses precision when it writes
        // motion to the wire.
        this.motion = entity.getDeltaMovement();
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityMotion(this);
    }

    public int getId() {
        return entityId;
    }

    public Vec3 getMovement() {
        return motion;
    }
}
