package com.sybeza.hats.client.render;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderStateModifiersEvent;

/**
 * Fills the render data {@link HatRenderLayer} reads: every living entity's render state gets the
 * entity ({@link HatRenderLayer#HAT_ENTITY}); while a GUI preview is being extracted it also gets
 * the preview hat ({@link HatRenderLayer#HAT_STACK}), fixed now because the state is drawn after
 * the preview has put the entity's own hat back.
 */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class HatRenderData {
    private HatRenderData() {}

    @SubscribeEvent
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerModifiers(RegisterRenderStateModifiersEvent event) {
        BiConsumer<LivingEntity, LivingEntityRenderState> modifier = HatRenderData::fill;
        // The raw cast lets one modifier cover every LivingEntityRenderer subclass using the base
        // entity and state types.
        event.registerEntityModifier((Class) LivingEntityRenderer.class, modifier);
    }

    static void fill(LivingEntity entity, LivingEntityRenderState state) {
        // Set for every living entity, with or without a hat. HatRenderLayer returns early once
        // the resolved stack is empty.
        state.setRenderData(HatRenderLayer.HAT_ENTITY, entity);
        // Outside a preview no stack is set, so the layer reads the worn hat itself.
        state.setRenderData(HatRenderLayer.HAT_STACK,
                ClientHatPreview.isPreviewing() ? ClientHatPreview.orWorn(entity).copy() : null);
    }
}
