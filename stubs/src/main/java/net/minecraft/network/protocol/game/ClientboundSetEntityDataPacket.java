// Stand-in for the game's entity data packet: the synced data values of an entity that changed.
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetEntityDataPacket(int id, Map<Integer, Object> values) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleSetEntityData(this);
    }
}
