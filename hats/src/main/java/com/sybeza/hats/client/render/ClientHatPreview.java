package com.sybeza.hats.client.render;

import com.sybeza.hats.common.hat.HatManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only preview hats: a hat shown on an entity in place of the one it wears, without
 * touching what it wears. Previews are kept per entity UUID; begin/end bracket a GUI preview
 * render, during which the render state is given the preview hat at once (it is drawn after the
 * preview has been cleared again).
 */
public final class ClientHatPreview {
    /**
     * Holds copies, so changing the caller's stack afterwards does not alter the preview. An entry
     * stays until it is cleared or replaced.
     */
    private static final Map<UUID, ItemStack> PREVIEWS = new HashMap<>();
    /**
     * Only emptiness is read here. Each begin needs exactly one end, or isPreviewing stays true.
     */
    private static final Deque<ItemStack> ACTIVE = new ArrayDeque<>();

    private ClientHatPreview() {}

    public static void set(UUID entity, ItemStack hat) {
        // A null hat clears the preview rather than storing a null.
        if (hat == null) {
            PREVIEWS.remove(entity);
            return;
        }
        PREVIEWS.put(entity, hat.copy());
    }

    public static void clear(UUID entity) {
        PREVIEWS.remove(entity);
    }

    /** Marks the start of a GUI preview render of {@code hat}; nests with {@link #end()}. */
    public static void begin(ItemStack hat) {
        ACTIVE.push(hat == null ? ItemStack.EMPTY : hat.copy());
    }

    public static void end() {
        // An end without a matching begin is ignored instead of throwing.
        if (!ACTIVE.isEmpty()) {
            ACTIVE.pop();
        }
    }

    /** True while a GUI preview render is between begin and end. */
    public static boolean isPreviewing() {
        return !ACTIVE.isEmpty();
    }

    /** The entity's preview hat if one is set, otherwise the hat it wears (empty when none). */
    public static ItemStack orWorn(LivingEntity entity) {
        // Looked up by UUID, so the preview applies to whichever render of that entity comes next,
        // not only GUI renders.
        ItemStack preview = PREVIEWS.get(entity.getUUID());
        if (preview != null) {
            return preview;
        }
        return HatManager.getHatStack(entity);
    }
}
