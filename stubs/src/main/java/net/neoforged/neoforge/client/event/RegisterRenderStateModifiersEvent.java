// Stand-in for the loader's event that collects render-state modifiers: code run on a render state after its renderer filled it.
package net.neoforged.neoforge.client.event;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private final EntityRenderDispatcher dispatcher;

    public RegisterRenderStateModifiersEvent(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** {@code modifier} runs for every renderer that is a {@code baseRenderer}, after it extracted its state. */
    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(
            Class<? extends EntityRenderer<? extends E, ? extends S>> baseRenderer, BiConsumer<E, S> modifier) {
        dispatcher.addRenderStateModifier(baseRenderer, modifier);
    }
}
