// Stand-in for the game's spawn-entity packet: names the entity it adds on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int entityId;

    public ClientboundAddEntityPacket(Entity entity, ServerEntity serverEntity) {
        this.entityId = entity.getId();
    }
}
