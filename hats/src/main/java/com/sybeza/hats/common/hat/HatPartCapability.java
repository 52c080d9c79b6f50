/*
 * Registers a "hat_part" data attachment under the "hats" namespace. register hooks the deferred
 * register onto the given event bus so the entry gets created.
 */
package com.sybeza.hats.common.hat;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class HatPartCapability {
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "hats");
	
	/**
	 * Each attachment starts as a fresh HatPart, is serialized by HatPartProvider, and is carried
	 * over when the player dies.
	 */
	public static final DeferredHolder<AttachmentType<?>, AttachmentType<HatPart>> HAT_PART = ATTACHMENT_TYPES.register("hat_part", () -> AttachmentType.builder(HatPart::new).serialize(new HatPartProvider()).copyOnDeath().build());
	
	public static void register(IEventBus eventBus) {
		ATTACHMENT_TYPES.register(eventBus);
	}
}
