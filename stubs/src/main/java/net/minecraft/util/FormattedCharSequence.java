// Stand-in for the game's styled character sequence: feeds styled code points to a sink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            int index = 0;
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                // The index counts code points here, while the game passes the char offset.
                if (!sink.accept(index++, style, codePoint)) {
                    return false;
                }
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }
}
