// Stand-in for the loader's registration event: posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** Host entry point: posts one RegisterEvent per known registry on the given mod bus. */
    public static void postAll(IEventBus modBus) {
        // Touch both holders so their registries exist before iterating.
        BuiltInRegistries.ITEM.key();
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        for (Registry<?> registry : Registry.all()) {
            modBus.post(new RegisterEvent(registry));
        }
    }
}
