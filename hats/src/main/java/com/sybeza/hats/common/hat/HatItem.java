package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHats;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.jetbrains.annotations.Nullable;

/**
 * A hat item stacking to 1, with an id under the "hats" namespace and an optional Tabula model
 * path.
 */
public class HatItem extends Item {

    private final String hatId;
    private final String tabulaPath;

    public HatItem(String hatId) {
        this(hatId, null);
    }

    /** {@code tabulaPath} is non-null for a Tabula-backed model hat, whose display name is looked up dynamically. */
    public HatItem(String hatId, String tabulaPath) {
        // The registry key is built from hatId, so hatId must be a valid identifier path.
        super(new Item.Properties()
              .setId(ResourceKey.create(Registries.ITEM,
                                        Identifier.fromNamespaceAndPath("hats", hatId)))
              .stacksTo(1));
        this.hatId = hatId;
        this.tabulaPath = tabulaPath;
    }

    public String getHatId() {
        return hatId;
    }

    public boolean isTabula() {
        return tabulaPath != null;
    }

    public String getTabulaPath() {
        return tabulaPath;
    }

    public HatRarity getHatRarity() {
        // A Tabula hat's rarity comes from its loaded definition; everything else
        // goes through HatRarityLoader.
        if (tabulaPath != null) {
            TabulaHatDefinition def = TabulaHats.get(hatId);
            // A Tabula hat without a loaded definition falls back to HatRarityLoader like any
            // other hat.
            if (def != null) return def.rarity;
        }
        return HatRarityLoader.get(hatId);
    }

    @Override
    public Component getName(ItemStack stack) {
        Component nameComponent = tabulaDisplayName();
        if (nameComponent == null) {
            nameComponent = super.getName(stack);
        }

        // The name is copied before restyling so the shared component is not modified, and is
        // coloured by hat rarity.
        return nameComponent.copy().withStyle(style -> style.withColor(getHatRarity().getColor()));
    }

    /**
     * The display name for a Tabula hat, resolved in order:
     * 1. a lang entry for the item's description id;
     * 2. a lang entry for {@code item.hats.contributors_<hatId>} (contributor hats);
     * 3. the model's {@link TabulaHatDefinition#displayName}.
     * Returns {@code null} for non-Tabula hats so the default lang look-up is used.
     */
    @Nullable
    private Component tabulaDisplayName() {
        if (tabulaPath == null) return null;

        Component direct = Component.translatable(getDescriptionId());
        // An unresolved translation returns its own key, which is how a missing entry is detected.
        if (!direct.getString().equals(getDescriptionId())) {
            return direct;
        }

        String contributorsKey = "item.hats.contributors_" + hatId;
        Component contributorsName = Component.translatable(contributorsKey);
        if (!contributorsName.getString().equals(contributorsKey)) {
            return contributorsName;
        }

        TabulaHatDefinition def = TabulaHats.get(hatId);
        if (def != null && def.displayName != null && !def.displayName.isEmpty()) {
            return Component.literal(def.displayName);
        }
        return null;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return HatGlint.get(stack) || super.isFoil(stack);
    }

    public Rarity getRarity(ItemStack stack) {
        return switch (getHatRarity()) {
            // Vanilla has no tier above EPIC, so legendary hats share it.
            case LEGENDARY -> Rarity.EPIC;
            case EPIC -> Rarity.EPIC;
            case RARE -> Rarity.RARE;
            case UNCOMMON -> Rarity.UNCOMMON;
            default -> Rarity.COMMON;
        };
    }
}
