// Stand-in for the loader's event that collects picture-in-picture GUI renderers, one per render-state class.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterPictureInPictureRenderersEvent extends Event implements IModBusEvent {
    private final Map<Class<?>, PictureInPictureRenderer<?>> renderers;
    private final MultiBufferSource.BufferSource bufferSource;

    public RegisterPictureInPictureRenderersEvent(Map<Class<?>, PictureInPictureRenderer<?>> renderers,
                                                  MultiBufferSource.BufferSource bufferSource) {
        this.renderers = renderers;
        this.bufferSource = bufferSource;
    }

    /** Builds the renderer on the shared buffer source and files it under the state class. */
    public <T extends PictureInPictureRenderState> void register(
            Class<T> stateClass, Function<MultiBufferSource.BufferSource, ? extends PictureInPictureRenderer<T>> factory) {
        renderers.put(stateClass, factory.apply(bufferSource));
    }
}
