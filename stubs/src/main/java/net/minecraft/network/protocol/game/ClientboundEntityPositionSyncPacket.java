// Stand-in for the game's entity position packet: where a tracked entity now is and where it looks.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public record ClientboundEntityPositionSyncPacket(int id, double x, double y, double z, float yRot, float xRot,
                                                  float yHeadRot) implements Packet<ClientGamePacketListener> {
    public static ClientboundEntityPositionSyncPacket of(Entity entity) {
        // The game's position sync packet carries no head yaw, which it sends in a separate
        // rotate-head packet; this stub carries it, using body yaw for non-living entities.
        float yHeadRot = entity instanceof LivingEntity living ? living.yHeadRot : entity.getYRot();
        return new ClientboundEntityPositionSyncPacket(entity.getId(), entity.getX(), entity.getY(), entity.getZ(),
                entity.getYRot(), entity.getXRot(), yHeadRot);
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleEntityPositionSync(this);
    }
}
