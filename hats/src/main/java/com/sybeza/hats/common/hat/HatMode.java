package com.sybeza.hats.common.hat;

/**
 * How hats are obtained: by hunting mobs that wear them, or all at once as cosmetics.
 */
public enum HatMode {
    HUNTING,
    COSMETIC
}
