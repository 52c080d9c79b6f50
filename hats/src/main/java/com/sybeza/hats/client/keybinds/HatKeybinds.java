package com.sybeza.hats.client.keybinds;

import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.gui.modern.ModernGuiCamera;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * The key that opens the hat menu (H by default), registered with the loader's key mappings and
 * polled once per client tick.
 */
@EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
public final class HatKeybinds {
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("hats", "hats"));

    /**
     * Bound to H by default under the hats category. The name is a translation key.
     */
    public static final KeyMapping OPEN_HAT_MENU =
            new KeyMapping("key.hats.open_menu", InputConstants.KEY_H, CATEGORY);

    private HatKeybinds() {}

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // The custom category is registered as well because the mapping refers to it.
        event.registerCategory(CATEGORY);
        event.register(OPEN_HAT_MENU);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The hat menu camera eases in and out once per client tick, menu open or not.
        ModernGuiCamera.tick();
        // Every press since the last tick is consumed here.
        while (OPEN_HAT_MENU.consumeClick()) {
            // Runs once per queued press, so several presses within one tick open the menu that
            // many times.
            HatsGui.open();
        }
    }
}
