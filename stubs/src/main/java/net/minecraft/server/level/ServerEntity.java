// Stand-in for the game's server-side entity tracker entry: the entity it tracks.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity entity() {
        return entity;
    }
}
