package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The worn hat of any living entity, on either side. It lives in the entity's hat-part attachment
 * ({@link HatPartCapability#HAT_PART}), which is saved with the entity and kept across death; a
 * player's hat data also records the worn hat's id. A change made on the server is sent to the
 * clients tracking the entity.
 */
public final class HatManager {

    private HatManager() {}

    /** The entity's hat-part attachment, created empty on first use; null for a null entity. */
    public static @Nullable HatPart get(@Nullable LivingEntity entity) {
        return entity == null ? null : entity.getData(HatPartCapability.HAT_PART);
    }

    /** The worn hat stack, never null; empty when no hat is worn. */
    public static ItemStack getHat(@Nullable LivingEntity entity) {
        HatPart part = get(entity);
        return part == null ? ItemStack.EMPTY : part.getHatStack();
    }

    /**
     * Same as getHat.
     */
    public static ItemStack getHatStack(@Nullable LivingEntity entity) {
        return getHat(entity);
    }

    public static boolean hasHat(@Nullable LivingEntity entity) {
        return !getHat(entity).isEmpty();
    }

    /** Registry id of the worn hat's item, or null when no hat is worn. */
    public static @Nullable Identifier getEquippedHatId(@Nullable LivingEntity entity) {
        ItemStack hat = getHat(entity);
        // For a HatItem the id is hats:<hatId>, e.g. hats:top_hat.
        return hat.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(hat.getItem());
    }

    /** Puts a fresh stack of the item on; a null item removes the hat. */
    public static void setHat(@Nullable LivingEntity entity, @Nullable Item item) {
        if (item == null) {
            clearHat(entity);
            return;
        }
        // A fresh stack has count 1 and none of the colour, glint or accessories an existing stack
        // may carry.
        setHatStack(entity, new ItemStack(item));
    }

    /** Stores the stack as given; a null or empty stack removes the hat. */
    public static void setHatStack(@Nullable LivingEntity entity, @Nullable ItemStack stack) {
        HatPart part = get(entity);
        if (part == null) return;
        // The stack is stored without copying, so later edits to the caller's stack change the
        // worn hat without a sync.
        part.setHatStack(stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack);
        // Runs after the store, so the recorded id and the synced data read the new hat. A null
        // entity returns earlier with nothing sent.
        changed(entity);
    }

    public static void clearHat(@Nullable LivingEntity entity) {
        HatPart part = get(entity);
        if (part == null) return;
        part.setHatStack(ItemStack.EMPTY);
        changed(entity);
    }

    /** True for a stack holding one of this mod's hats. */
    public static boolean isModHat(@Nullable ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem;
    }

    /** True when the head armour slot holds something other than a hat of this mod. */
    public static boolean wearsHelmet(@Nullable LivingEntity entity) {
        if (entity == null) return false;
        ItemStack head = entity.getItemBySlot(EquipmentSlot.HEAD);
        // A hat of this mod in the head slot does not count as a helmet.
        return !head.isEmpty() && !isModHat(head);
    }

    /**
     * Keeps a player's recorded worn-hat id in step with the attachment, and on the server sends
     * the new hat to the clients tracking the entity.
     */
    private static void changed(LivingEntity entity) {
        if (entity instanceof Player player) {
            // Read once, so every hat-data instance gets the same id; null when the hat was
            // removed.
            Identifier id = getEquippedHatId(player);
            HatDataAccess.forEach(player, data -> data.setEquippedHat(id));
        }
        // A change made on the client stays local; only the server sends it on.
        if (!entity.level().isClientSide()) {
            HatPacketHandler.syncHatPartToTracking(entity);
        }
    }
}
