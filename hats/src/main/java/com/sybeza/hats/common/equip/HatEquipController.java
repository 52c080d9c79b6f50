/*
 * Equips and removes a player's hat. Each change is first sent to the server as a PacketEquipHat
 * and then applied at once to the local HatManager state. A null player or an empty stack is
 * ignored, and the read helpers return false or ItemStack.EMPTY for a null player.
 */
package com.sybeza.hats.common.equip;

import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketEquipHat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class HatEquipController {

    private HatEquipController() {}

    public static void equip(Player player, Item hat) {
        if (player == null || hat == null) return;
        equipStack(player, new ItemStack(hat));
    }

    // Sends the whole stack, including its custom data, to the server.
    // Registry check runs first so we never send a packet for an unregistered item.
    public static void equipStack(Player player, ItemStack stack) {
        if (player == null || stack.isEmpty()) return;
        if (BuiltInRegistries.ITEM.getKey(stack.getItem()) == null) return;
        HatPacketHandler.sendToServer(new PacketEquipHat(stack));
        // A copy is stored so later changes to the caller's stack do not alter the equipped hat.
        HatManager.setHatStack(player, stack.copy());
    }

    public static void unequip(Player player) {
        if (player == null) return;
        // Removal sends the string "none" in place of a stack.
        HatPacketHandler.sendToServer(new PacketEquipHat("none"));
        HatManager.clearHat(player);
    }

    public static boolean hasHat(Player player) {
        return player != null && HatManager.hasHat(player);
    }

    public static ItemStack getEquipped(Player player) {
        if (player == null) return ItemStack.EMPTY;
        return HatManager.getHat(player);
    }
}
