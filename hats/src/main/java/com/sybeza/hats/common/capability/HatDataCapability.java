/*
 * Registers the hats attachment type, which gives each player a PlayerHatDataImpl that
 * HatDataProvider serializes and that is copied to the new player entity after death. register
 * must be called with the mod event bus, or the deferred entries are never created.
 */
package com.sybeza.hats.common.capability;

import com.sybeza.hats.common.hat.PlayerHatDataImpl;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class HatDataCapability {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "hats");

    /**
     * The builder's supplier creates a fresh PlayerHatDataImpl the first time a player's
     * attachment is read.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<PlayerHatDataImpl>> HAT_DATA = ATTACHMENT_TYPES.register("hat_data", () -> AttachmentType.builder(PlayerHatDataImpl::new).serialize(new HatDataProvider()).copyOnDeath().build());

    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
