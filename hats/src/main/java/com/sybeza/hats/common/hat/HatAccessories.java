package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.tabula.TabulaHatDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Per-hat accessory display: which of a parent hat's Tabula accessories are currently shown,
 * stored as a list of accessory ids in the item's custom data.
 */
public final class HatAccessories {

    public static final String TAG = "HatsAccessories";

    private HatAccessories() {}

    /** Accessory ids currently shown on the given parent stack. */
    public static List<String> showing(ItemStack parent) {
        List<String> ids = new ArrayList<>();
        // Returns an empty list for a null, empty or untagged stack, so callers never get null.
        if (parent == null || parent.isEmpty() || !parent.has(DataComponents.CUSTOM_DATA)) return ids;
        CompoundTag tag = parent.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains(TAG)) return ids;
        ListTag list = tag.getListOrEmpty(TAG);
        for (int i = 0; i < list.size(); i++) {
            // Entries that are not strings come back as "" and are dropped, as are empty ids.
            String id = list.getStringOr(i, "");
            if (!id.isEmpty()) ids.add(id);
        }
        return ids;
    }

    public static boolean isShowing(ItemStack parent, String accessoryId) {
        return showing(parent).contains(accessoryId);
    }

    /**
     * Sets whether {@code accessoryId} is shown. Showing a new accessory first removes any
     * sibling that shares a layer with it, so conflicting accessories auto-swap.
     */
    public static void setShowing(ItemStack parent, TabulaHatDefinition hat,
                                  String accessoryId, boolean visible) {
        if (parent == null || parent.isEmpty() || hat == null || accessoryId == null) return;
        // Works on a set, so duplicate ids stored on the stack collapse to one entry when
        // rewritten.
        Set<String> set = new HashSet<>(showing(parent));
        if (visible) {
            TabulaHatDefinition acc = hat.findAccessory(accessoryId);
            // Accessories with no layers never conflict, so nothing is swapped out for them.
            if (acc != null && !acc.accessoryLayers.isEmpty()) {
                // Swap out anything sharing a layer with this accessory.
                for (TabulaHatDefinition other : hat.allAccessories()) {
                    // Skips the accessory itself so re-showing it does not remove it.
                    if (other.id.equals(accessoryId)) continue;
                    if (sharesLayer(acc, other) && set.contains(other.id)) {
                        set.remove(other.id);
                    }
                }
            }
            set.add(accessoryId);
        } else {
            set.remove(accessoryId);
        }
        write(parent, set);
    }

    /** Toggles {@code accessoryId} (layer swap applies when turning it on). */
    public static void toggle(ItemStack parent, TabulaHatDefinition hat, String accessoryId) {
        setShowing(parent, hat, accessoryId, !isShowing(parent, accessoryId));
    }

    /**
     * True when applying {@code accessoryId} should be blocked because it shares a layer
     * with an accessory that is currently showing.
     */
    public static boolean isBlocked(ItemStack parent, TabulaHatDefinition hat, String accessoryId) {
        // An accessory that is already showing is never reported as blocked.
        if (hat == null || accessoryId == null || isShowing(parent, accessoryId)) return false;
        TabulaHatDefinition acc = hat.findAccessory(accessoryId);
        if (acc == null || acc.accessoryLayers.isEmpty()) return false;
        for (TabulaHatDefinition other : hat.allAccessories()) {
            if (other.id.equals(accessoryId)) continue;
            if (isShowing(parent, other.id) && sharesLayer(acc, other)) return true;
        }
        return false;
    }

    /** Randomly assigns accessories using their {@link HatRarity}, resolving layer conflicts. */
    public static void applyRandom(ItemStack parent, TabulaHatDefinition hat, Random rand) {
        // Hats with no accessories leave the stack untouched, keeping any existing selection.
        if (parent == null || parent.isEmpty() || hat == null || hat.accessories.isEmpty()) return;
        Set<String> chosen = new HashSet<>();
        roll(hat, chosen, rand);
        write(parent, chosen);
    }

    /**
     * Parent-model parts hidden by the accessories currently showing, computed transitively
     * (nested accessories that are themselves showing also hide their parts).
     */
    public static Set<String> hiddenParentParts(ItemStack parent, TabulaHatDefinition hat) {
        Set<String> hidden = new HashSet<>();
        if (hat == null) return hidden;
        Set<String> showing = new HashSet<>(showing(parent));
        collectHidden(hat, showing, hidden);
        return hidden;
    }

    /**
     * Only descends into accessories that are showing, so parts hidden by a nested accessory count
     * only when its parent is shown too.
     */
    private static void collectHidden(TabulaHatDefinition def, Set<String> showing, Set<String> out) {
        for (TabulaHatDefinition acc : def.accessories) {
            if (!showing.contains(acc.id)) continue;
            out.addAll(acc.hideParentParts);
            collectHidden(acc, showing, out);
        }
    }

    private static void roll(TabulaHatDefinition def, Set<String> chosen, Random rand) {
        // First roll independently for each accessory...
        List<TabulaHatDefinition> auditioned = new ArrayList<>();
        for (TabulaHatDefinition acc : def.accessories) {
            if (rand.nextDouble() < chance(acc.rarity)) auditioned.add(acc);
        }
        // ...then keep an accessory only if no earlier rolled one shares a layer with it.
        for (int i = auditioned.size() - 1; i >= 0; i--) {
            TabulaHatDefinition acc = auditioned.get(i);
            boolean conflict = false;
            for (int j = 0; j < i; j++) {
                if (sharesLayer(acc, auditioned.get(j))) {
                    conflict = true;
                    break;
                }
            }
            if (conflict) continue;
            chosen.add(acc.id);
            // Nested accessories roll within this one.
            roll(acc, chosen, rand);
        }
    }

    /**
     * Chance per roll, for example 0.21 gives a common accessory about one roll in five.
     */
    private static double chance(HatRarity rarity) {
        return switch (rarity) {
            case COMMON -> 0.21;
            case UNCOMMON -> 0.13;
            case RARE -> 0.08;
            case EPIC -> 0.05;
            case LEGENDARY -> 0.03;
        };
    }

    private static boolean sharesLayer(TabulaHatDefinition a, TabulaHatDefinition b) {
        // An empty layer list on either side means no conflict.
        if (a.accessoryLayers.isEmpty() || b.accessoryLayers.isEmpty()) return false;
        for (String layer : a.accessoryLayers) {
            if (b.accessoryLayers.contains(layer)) return true;
        }
        return false;
    }

    private static void write(ItemStack parent, Set<String> ids) {
        CompoundTag tag = parent.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // With no ids the tag is removed, and the custom data is removed entirely if nothing else
        // is left, so an unchanged hat keeps no empty data.
        if (ids.isEmpty()) {
            tag.remove(TAG);
            if (tag.isEmpty()) parent.remove(DataComponents.CUSTOM_DATA);
            else parent.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return;
        }
        ListTag list = new ListTag();
        // Order follows the set's iteration, so the stored order is not stable.
        for (String id : ids) list.add(list.size(), StringTag.valueOf(id));
        tag.put(TAG, list);
        parent.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
