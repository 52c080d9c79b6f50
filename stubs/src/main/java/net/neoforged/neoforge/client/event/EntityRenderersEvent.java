// Stand-in for the loader's entity renderer events: registering renderers, then adding layers to the built ones.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Posted before the renderers are built: each registration becomes a renderer when they are. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                              EntityRendererProvider<T> provider) {
            EntityRenderers.register(type, provider);
        }
    }

    /** Posted once the renderers are built, so layers can be added to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerModelType, EntityRenderer<?, ?>> playerRenderers;

        public AddLayers(Map<PlayerModelType, EntityRenderer<?, ?>> playerRenderers) {
            this.playerRenderers = playerRenderers;
        }

        public Set<PlayerModelType> getSkins() {
            return playerRenderers.keySet();
        }

        public EntityRenderer<?, ?> getPlayerRenderer(PlayerModelType skin) {
            return playerRenderers.get(skin);
        }
    }
}
