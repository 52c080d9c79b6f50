// Stand-in for the game's entity render dispatcher: renderers by entity type, render-state modifiers, submit.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    /** Renderers by entity type, built from the providers registered with {@link EntityRenderers}. */
    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers = Map.of();
    private final ItemModelResolver itemModelResolver;
    private final List<Modifier> renderStateModifiers = new ArrayList<>();

    public EntityRenderDispatcher(ItemModelResolver itemModelResolver) {
        this.itemModelResolver = itemModelResolver;
    }

    /** Builds one renderer per registered provider, as a resource reload does. */
    public void createRenderers() {
        renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(this, itemModelResolver));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> EntityRenderer<?, ? super S> getRenderer(S state) {
        return (EntityRenderer<?, ? super S>) renderers.get(state.entityType);
    }

    /** Has {@code modifier} fill render states made by renderers of {@code rendererClass}, after extraction. */
    @SuppressWarnings("unchecked")
    public <E extends Entity, S extends EntityRenderState> void addRenderStateModifier(
            Class<?> rendererClass, BiConsumer<? super E, ? super S> modifier) {
        renderStateModifiers.add(new Modifier(rendererClass, (BiConsumer<Entity, EntityRenderState>) modifier));
    }

    void applyRenderStateModifiers(EntityRenderer<?, ?> renderer, Entity entity, EntityRenderState state) {
        for (Modifier modifier : renderStateModifiers) {
            if (modifier.rendererClass().isInstance(renderer)) {
                modifier.modifier().accept(entity, state);
            }
        }
    }

    /** Submits the state through its renderer at the pose's origin. */
    public <S extends EntityRenderState> void submit(S state, PoseStack poseStack, SubmitNodeCollector collector,
                                                     CameraRenderState camera) {
        EntityRenderer<?, ? super S> renderer = getRenderer(state);
        renderer.submit(state, poseStack, collector, camera);
    }

    private record Modifier(Class<?> rendererClass, BiConsumer<Entity, EntityRenderState> modifier) {
    }
}
