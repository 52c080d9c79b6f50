// Stand-in for the game's client-side play packet listener: what the client does with each packet the server sends.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleAddEntity(ClientboundAddEntityPacket packet);

    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);

    void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet);

    void handleSetEntityData(ClientboundSetEntityDataPacket packet);

    void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet);

    void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet);

    void handleRespawn(ClientboundRespawnPacket packet);
}
