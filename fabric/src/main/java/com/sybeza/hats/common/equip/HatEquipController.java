package com.sybeza.hats.common.equip;

import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.HatPacketHandler;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Central controller for hat equipping.
 *
 * It:
 *   1. Sends the equip request to the server
 *   2. Optimistically updates HatManager locally (instant visual)
 */
public final class HatEquipController {

    private HatEquipController() {}

    /**
     * Equip a Minecraft item as a hat.
     *
     * @param player     the player equipping the hat
     * @param hatItem    the Minecraft item to wear as a hat
     */
    public static void equip(class_1657 player, class_1792 hatItem) {
        if (player == null || hatItem == null) return;

        // The server receives the item's registry id as a string, not the item itself.
        class_2960 itemId = class_7923.field_41178.method_10221(hatItem);

        // Tell server
        HatPacketHandler.sendEquipToServer(itemId.toString());

        // Optimistic local update
        HatManager.setHatStack(player, new class_1799(hatItem));
    }

    /**
     * Equip directly from an ItemStack.
     *
     * @param player     the player
     * @param hatStack   the stack to equip
     */
    public static void equipStack(class_1657 player, class_1799 hatStack) {
        // Unlike equip, this dereferences hatStack, so a null stack throws instead of returning
        // quietly; empty stacks are ignored.
        if (player == null || hatStack.method_7960()) return;

        class_2960 itemId = class_7923.field_41178.method_10221(hatStack.method_7909());
        HatPacketHandler.sendEquipToServer(itemId.toString());
        // The stored stack is a copy, so later changes to the caller's stack do not alter the worn
        // hat.
        HatManager.setHatStack(player, hatStack.method_7972());
    }

    /**
     * Remove the player's hat.
     *
     * @param player the player
     */
    public static void unequip(class_1657 player) {
        if (player == null) return;
        // The literal "none" is the clear signal sent in place of an item id.
        HatPacketHandler.sendEquipToServer("none");
        HatManager.clearHat(player);
    }

    public static boolean hasHat(class_1657 player) {
        return player != null && HatManager.hasHat(player);
    }

    public static class_1799 getEquipped(class_1657 player) {
        // A null player reports the shared empty stack, never null.
        if (player == null) return class_1799.field_8037;
        return HatManager.getHat(player);
    }
}
