// Stand-in for the game's client-side connection: applies the server's packets to the client level and player, and sends the client's.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public LocalPlayer getLocalPlayer() {
        return minecraft.player;
    }

    /** A packet from the server: handled on the client thread at its next tick, in the order they came. */
    public void receive(Packet<ClientGamePacketListener> packet) {
        minecraft.tell(() -> packet.handle(this));
    }

    /** A packet to the server: handled on the server thread at its next tick, as this client's player. */
    public void send(Packet<ServerGamePacketListenerImpl> packet) {
        // Unlike the game's connection, nothing is encoded or sent over a network; the packet goes
        // straight to the integrated server's handler for this player.
        var server = ServerLifecycleHooks.getCurrentServer();
        ServerGamePacketListenerImpl connection = server.getPlayerList().getPlayer(minecraft.player.getUUID()).connection;
        server.tell(() -> packet.handle(connection));
    }

    /** The client makes its own copy of the entity through its type: same id, UUID, position and data. */
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        ClientLevel level = minecraft.level;
        EntityType<?> type = packet.type();
        Entity entity = type == EntityType.PLAYER ? new RemotePlayer(level, packet.profile()) : type.create(level);
        if (entity == null) {
            return;
        }
        entity.setId(packet.id());
        entity.setUUID(packet.uuid());
        entity.setPos(packet.x(), packet.y(), packet.z());
        entity.setYRot(packet.yRot());
        entity.setXRot(packet.xRot());
        entity.getEntityData().assignValues(packet.data());
        level.addFreshEntity(entity);
    }

    @Override
    public void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.getId());
        if (entity != null) {
            entity.setDeltaMovement(packet.getMovement());
        }
    }

    @Override
    public void handleEntityPositionSync(ClientboundEntityPositionSyncPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) {
            entity.setPos(packet.x(), packet.y(), packet.z());
            entity.setYRot(packet.yRot());
            entity.setXRot(packet.xRot());
            if (entity instanceof LivingEntity living) {
                living.yHeadRot = packet.yHeadRot();
            }
        }
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket packet) {
        Entity entity = minecraft.level.getEntity(packet.id());
        if (entity != null) {
            entity.getEntityData().assignValues(packet.values());
        }
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {
        for (int id : packet.entityIds()) {
            Entity entity = minecraft.level.getEntity(id);
            if (entity != null) {
                entity.remove(Entity.RemovalReason.DISCARDED);
            }
        }
    }

    @Override
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        minecraft.player.getInventory().setItem(packet.slot(), packet.item());
    }

    /** The client's player is made anew under the same id; the old one leaves the client level. */
    @Override
    public void handleRespawn(ClientboundRespawnPacket packet) {
        LocalPlayer old = minecraft.player;
        LocalPlayer fresh = new LocalPlayer(minecraft.level, old.getGameProfile());
        // The game's respawn handling also carries over more player state and can change the
        // level; here only the player object is replaced.
        old.remove(Entity.RemovalReason.DISCARDED);
        fresh.setId(old.getId());
        minecraft.player = fresh;
        minecraft.level.addFreshEntity(fresh);
    }
}
