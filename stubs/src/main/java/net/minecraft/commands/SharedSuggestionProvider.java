// Stand-in for the game's suggestion helper: offers the candidates that match the word being typed.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {

    /** Offers each candidate that starts with the typed word, or has it right after an underscore. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            if (lower.startsWith(typed) || lower.contains("_" + typed)) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
