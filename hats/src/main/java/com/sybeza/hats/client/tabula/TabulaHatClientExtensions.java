/*
 * Gives one shared client item extensions object to the registration callback and, while models
 * bake, maps each Tabula hat id in the "hats" namespace to the single item renderer, so every hat
 * shares one model instance. The nested subscriber is registered for the client side only.
 */
package com.sybeza.hats.client.tabula;

import com.sybeza.hats.common.tabula.TabulaHats;

import java.util.function.Consumer;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client item extensions for Tabula Hats.
 */
public final class TabulaHatClientExtensions implements IClientItemExtensions {

    /**
     * Sole instance, since the constructor is private; register hands out this same object on each
     * call.
     */
    public static final TabulaHatClientExtensions INSTANCE = new TabulaHatClientExtensions();

    private TabulaHatClientExtensions() {}

    public static void register(Consumer<IClientItemExtensions> consume) {
        consume.accept(INSTANCE);
    }

    /**
     * Puts {@link TabulaHatItemRenderer#getInstance()} in as the item model of every Tabula Hat
     * when models are baked.
     */
    @EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
    public static final class Models {

        private Models() {}

        @SubscribeEvent
        public static void onBake(ModelEvent.ModifyBakingResult event) {
            ItemModel model = TabulaHatItemRenderer.getInstance();
            for (String id : TabulaHats.ids()) {
                // put replaces any model already baked under that identifier, so the hat's own
                // baked model is overridden by the shared renderer.
                event.getBakingResult()
                        .itemStackModels()
                        .put(Identifier.fromNamespaceAndPath("hats", id), model);
            }
        }
    }
}
