/*
 * Names the two GUI styles, LEGACY and MODERN; the constants carry no data.
 */
package com.sybeza.hats.common.hat;

public enum GuiStyle {
    LEGACY,
    MODERN
}
