// Stand-in for the game's server-side entity tracker entry: sends the changes of the entity it tracks to the players who see it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity entity;
    private ClientboundEntityPositionSyncPacket lastSent;
    /** The players paired with the entity; the level guards it. */
    private final Set<ServerPlayer> seenBy = new LinkedHashSet<>();

    public ServerEntity(Entity entity) {
        this.entity = entity;
        this.lastSent = ClientboundEntityPositionSyncPacket.of(entity);
    }

    public Entity entity() {
        return entity;
    }

    void addPairing(ServerPlayer player) {
        seenBy.add(player);
    }

    void removePairing(Entity player) {
        seenBy.remove(player);
    }

    List<ServerPlayer> seenBy() {
        return List.copyOf(seenBy);
    }

    /** Once a tick: a new position or look, and changed synced data, go to the trackers (and a player itself). */
    void sendChanges(ServerChunkCache chunkSource) {
        // A full position on any change and never motion; the game mostly sends relative moves and
        // sends motion too.
        ClientboundEntityPositionSyncPacket position = ClientboundEntityPositionSyncPacket.of(entity);
        if (!position.equals(lastSent)) {
            lastSent = position;
            chunkSource.sendToTrackingPlayersAndSelf(entity, position);
        }
        Map<Integer, Object> data = entity.getEntityData().packDirty();
        if (data != null) {
            chunkSource.sendToTrackingPlayersAndSelf(entity, new ClientboundSetEntityDataPacket(entity.getId(), data));
        }
    }
}
