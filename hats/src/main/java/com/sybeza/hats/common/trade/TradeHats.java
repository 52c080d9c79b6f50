/*
 * Decides which hat items a player may put up in a trade, and whether two players are close enough
 * to trade. Items and identifiers convert through the built-in item registry. isHat accepts only
 * HatItem entries in the "hats" namespace whose path lacks "icon". canOffer and inventory then
 * admit every such hat in cosmetic mode, or only those listed as unlocked in the player's data
 * otherwise. The mode is read from Config on each call, so nothing is cached here.
 */
package com.sybeza.hats.common.trade;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.hat.PlayerHatData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * Helpers for deciding which hats a player may offer in a trade.
 */
public final class TradeHats {
    private TradeHats() {}

    public static Identifier id(Item item) {
        return item == null ? null : BuiltInRegistries.ITEM.getKey(item);
    }

    public static Item item(Identifier id) {
        return id == null ? null : BuiltInRegistries.ITEM.getValue(id);
    }

    public static boolean isHat(Identifier id) {
        Item item = item(id);
        // A null id fails through item(id) returning null, which is not a HatItem; a path
        // containing "icon" in any letter case, such as "hats:top_hat_ICON", is rejected.
        return item instanceof HatItem && id != null
                && "hats".equals(id.getNamespace())
                && !id.getPath().toLowerCase(Locale.ROOT).contains("icon");
    }

    public static Identifier equippedId(Player player) {
        return HatManager.getEquippedHatId(player);
    }

    /** True when the player's data lists this hat as unlocked. */
    public static boolean owns(PlayerHatData data, Identifier id) {
        return data != null && id != null && data.getUnlockedHats().contains(id);
    }

    /** In cosmetic mode any hat may be offered; otherwise only unlocked ones. */
    public static boolean canOffer(PlayerHatData data, Identifier id) {
        if (!isHat(id)) return false;
        // In cosmetic mode data is never consulted, so even null data lets any hat through.
        if (Config.hatMode == HatMode.COSMETIC) return true;
        return owns(data, id);
    }

    public static List<Identifier> inventory(Player player, PlayerHatData data) {
        List<Identifier> hats = new ArrayList<>();
        // Null data yields an empty list even in cosmetic mode, unlike canOffer.
        if (data == null) return hats;
        if (Config.hatMode == HatMode.COSMETIC) {
            // Applies isHat's namespace and "icon" checks directly to each registry entry rather
            // than looking each key back up.
            for (Item candidate : BuiltInRegistries.ITEM.stream().toList()) {
                if (!(candidate instanceof HatItem)) continue;
                Identifier key = BuiltInRegistries.ITEM.getKey(candidate);
                if (key != null && "hats".equals(key.getNamespace())
                        && !key.getPath().toLowerCase(Locale.ROOT).contains("icon")) {
                    hats.add(key);
                }
            }
        } else {
            for (Identifier id : data.getUnlockedHats()) {
                if (isHat(id)) hats.add(id);
            }
        }
        // Sorting on the full "namespace:path" text gives both modes the same stable order.
        hats.sort(Comparator.comparing(Identifier::toString));
        return hats;
    }

    public static boolean inRange(ServerPlayer first, ServerPlayer second) {
        if (first == null || second == null || first.level() != second.level()) return false;
        // Compared squared, so the limit is 16: players exactly 4.0 apart qualify, 4.01 apart
        // (about 16.08) do not; different levels never qualify.
        double range = 4.0;
        return first.distanceToSqr(second) <= range * range;
    }
}
