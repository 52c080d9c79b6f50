/*
 * Whenever a player entity joins a server level, the player's stored hat unlocks are seeded and
 * read, then written with the equipped hat id into the player's hat data. After that the worn hat
 * goes to trackers, and the hat data and unlock list go to the player. The same unlock snapshot
 * and equipped id feed both the data update and the packet.
 */
package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketSetUnlockedHats;
import com.sybeza.hats.common.network.PacketSyncHat;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

@EventBusSubscriber(modid = "hats")
public class HatPartEvents {

    @SubscribeEvent
    public static void onPlayerJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var store = ServerHatUnlocks.get(player);
        // ensureSeeded runs before copy so that the list read next includes whatever seeding adds.
        store.ensureSeeded(player);
        // List.copyOf gives an unmodifiable snapshot, so later store changes cannot alter what is
        // applied and sent here.
        java.util.List<net.minecraft.resources.Identifier> unlocked = java.util.List.copyOf(store.copy(player));
        net.minecraft.resources.Identifier equippedId = TradeHats.equippedId(player);
        HatDataAccess.replaceUnlocked(player, unlocked, equippedId);

        // The worn hat goes to the player's (possibly fresh) client entity and its trackers, then
        // the full hat data; the unlock list follows with the same equipped id.
        HatPacketHandler.syncPlayerHatPartToTracking(player);
        HatPacketHandler.sendToPlayer(player, new PacketSyncHat(HatDataAccess.primaryNbt(player)));
        PacketSetUnlockedHats.send(player, unlocked, equippedId);
    }
}
