/*
 * Names the two styles a hat stand GUI can use.
 */
package com.sybeza.hats.common.hatstand;

public enum HatStandGuiStyle {
    LEGACY, MODERN
}
