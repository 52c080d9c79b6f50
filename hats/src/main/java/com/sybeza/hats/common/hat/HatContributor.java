package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Detects whether a hat is a "Contributor" hat. This covers two cases:
 * <ul>
 *   <li>hats with an {@code item.hats.contributors_<id>} lang key;</li>
 *   <li>Tabula hats whose model file lives under {@code contributors/} — detected by the
 *       item's Tabula definition path.</li>
 * </ul>
 */
public final class HatContributor {

    /**
     * Not instantiable; all checks are static.
     */
    private HatContributor() {}

    /** True if this hat item is a contributor hat. */
    public static boolean isContributor(Item item) {
        if (item == null) return false;
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        return isContributor(item, id);
    }

    /** Variant used when the item registry id is already known. */
    public static boolean isContributor(Item item, Identifier id) {
        // Tabula hats in a contributors/ folder.
        if (item instanceof HatItem hi && hi.isTabula()) {
            TabulaHatDefinition def = TabulaHats.get(hi.getHatId());
            // Backslashes are normalised and the case ignored so paths from any platform match.
            if (def != null && def.relativePath.replace('\\', '/').toLowerCase().startsWith("contributors/")) {
                return true;
            }
        }
        // Other contributor hats: presence of the contributors lang key.
        if (id == null) return false;
        String key = "item.hats.contributors_" + id.getPath();
        // A translation key that resolves to itself has no lang entry.
        return !Component.translatable(key).getString().equals(key);
    }
}
