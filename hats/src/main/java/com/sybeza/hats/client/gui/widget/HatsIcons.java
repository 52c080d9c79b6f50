/*
 * Holds the identifiers of the mod's icon textures, for use by icon buttons. The class cannot be
 * instantiated.
 */
package com.sybeza.hats.client.gui.widget;

import net.minecraft.resources.Identifier;

public final class HatsIcons {
    public static final Identifier CANCEL = icon("cancel");
    public static final Identifier COLOURISE = icon("colourise");
    public static final Identifier RANDOMISE = icon("randomise");
    public static final Identifier CATEGORIES = icon("categories");
    public static final Identifier SEARCH = icon("search");
    public static final Identifier FAVOURITE = icon("favourite");
    public static final Identifier HAT = icon("hat");
    public static final Identifier PERSONALISE = icon("personalise");
    public static final Identifier TRADE = icon("trade");

    private HatsIcons() {}

    private static Identifier icon(String name) {
        // Builds the path in the "hats" namespace; for example, "search" becomes
        // hats:textures/icon/search.png.
        return Identifier.fromNamespaceAndPath("hats", "textures/icon/" + name + ".png");
    }
}
