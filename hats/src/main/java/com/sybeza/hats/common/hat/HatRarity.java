package com.sybeza.hats.common.hat;

import java.util.Locale;

/**
 * The five hat tiers, lowest first; each has the RGB colour its name is drawn in.
 */
public enum HatRarity {
    /**
     * Each colour is 0xRRGGBB; e.g. 0x55FF55 is red 0x55, green 0xFF, blue 0x55.
     */
    COMMON(0xFFFFFF),
    UNCOMMON(0x55FF55),
    RARE(0x5599FF),
    EPIC(0xAA55FF),
    LEGENDARY(0xFFAA00);

    private final int color;

    HatRarity(int color) {
        this.color = color;
    }

    /** RGB in the low 24 bits (no alpha). */
    public int getColor() {
        return color;
    }

    /** Parses a tier name in any case ("rare", "Rare"); a blank or unknown name gives COMMON. */
    public static HatRarity fromString(String name) {
        if (name == null) return COMMON;
        // " rare " trims and upper-cases to RARE. Locale.ROOT keeps the result independent of the
        // default locale.
        String key = name.trim().toUpperCase(Locale.ROOT);
        for (HatRarity rarity : values()) {
            if (rarity.name().equals(key)) return rarity;
        }
        return COMMON;
    }
}
