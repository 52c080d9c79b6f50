// Stand-in for the game's text style: colour, bold, italic, hover event and insertion.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, false, false, null, null);

    private final TextColor color;
    private final boolean bold;
    private final boolean italic;
    private final HoverEvent hoverEvent;
    private final String insertion;

    private Style(TextColor color, boolean bold, boolean italic, HoverEvent hoverEvent, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, hoverEvent, insertion);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    /**
     * Null becomes false here; in the game null leaves italic unset.
     */
    public Style withItalic(Boolean italic) {
        return new Style(color, bold, Boolean.TRUE.equals(italic), hoverEvent, insertion);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, hoverEvent, insertion);
    }

    public Style withInsertion(String insertion) {
        return new Style(color, bold, italic, hoverEvent, insertion);
    }

    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) {
            return withColor(format.getColor());
        }
        if (format == ChatFormatting.BOLD) {
            return new Style(color, true, italic, hoverEvent, insertion);
        }
        if (format == ChatFormatting.ITALIC) {
            return withItalic(true);
        }
        return this;
    }
}
