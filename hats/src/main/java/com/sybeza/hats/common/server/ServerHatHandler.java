package com.sybeza.hats.common.server;

import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.hat.HatAdvancements;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.PlayerHatData;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketSyncHat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side handler for hat equip requests.
 * Updates the player's hat slot and keeps the player's hat data in sync.
 */
public final class ServerHatHandler {

    private ServerHatHandler() {}

    /**
     * Equips a single hat stack looked up by its {@link Identifier} string,
     * or clears the hat for {@code "none"} or an unknown id.
     */
    public static void handleEquip(ServerPlayer player, String hatType) {
        // An unparsable id gives null here, which falls through to the empty stack and so clears
        // the hat.
        Identifier hatId = Identifier.tryParse(hatType);
        Item item = hatId != null ? BuiltInRegistries.ITEM.getValue(hatId) : null;
        // The literal "none" always clears, even if it parses as an id and resolves to an item.
        ItemStack stack = (item != null && !"none".equals(hatType))
                ? new ItemStack(item)
                : ItemStack.EMPTY;
        handleEquip(player, stack);
    }

    /**
     * Installs a single-item copy of the given hat stack in the player's hat
     * slot and fires the equip advancements; an empty or null stack clears it.
     */
    public static void handleEquip(ServerPlayer player, ItemStack hatStack) {
        // A null player is ignored; nothing is cleared or sent.
        if (player == null) return;
        if (hatStack == null || hatStack.isEmpty()) {
            // Unequip path: drop the slot stack and reset the hat data.
            HatManager.clearHat(player);
            // Tracking clients are synced before the owner's own hat data is reset and sent.
            HatPacketHandler.syncPlayerHatPartToTracking(player);

            PlayerHatData hatData = player.getData(HatDataCapability.HAT_DATA);
            hatData.setEquippedHat(null);
            HatPacketHandler.sendToPlayer(player, new PacketSyncHat(hatData.serializeNBT()));
            return;
        }
        // Only the item's registry key is kept in the hat data, so any components on the stack are
        // not part of the synced id.
        Identifier hatId = BuiltInRegistries.ITEM.getKey(hatStack.getItem());
        // Only accept items from the hats namespace.
        if (hatId == null || !"hats".equals(hatId.getNamespace())) {
            return;
        }

        // The slot gets its own copy, so later changes to the caller's stack cannot reach it, and
        // a stack of any count stores as one.
        ItemStack canonical = hatStack.copy();
        canonical.setCount(1);
        HatManager.setHatStack(player, canonical);
        HatPacketHandler.syncPlayerHatPartToTracking(player);
        // Advancements get the single-item copy, not the caller's stack.
        HatAdvancements.onEquip(player, canonical);

        PlayerHatData hatData = player.getData(HatDataCapability.HAT_DATA);
        hatData.setEquippedHat(hatId);
        HatPacketHandler.sendToPlayer(player, new PacketSyncHat(hatData.serializeNBT()));
    }
}
