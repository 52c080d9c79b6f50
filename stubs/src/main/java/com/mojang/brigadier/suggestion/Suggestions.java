// Stand-in for brigadier's suggestion list: the texts offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class Suggestions {
    private final List<String> list;

    public Suggestions(Collection<String> texts) {
        // Sorted case-sensitively with duplicates dropped, while brigadier sorts suggestions
        // ignoring case.
        this.list = List.copyOf(new TreeSet<>(texts));
    }

    public List<String> getList() {
        return list;
    }

    public static Suggestions merge(Collection<Suggestions> all) {
        List<String> texts = new ArrayList<>();
        for (Suggestions suggestions : all) {
            texts.addAll(suggestions.list);
        }
        return new Suggestions(texts);
    }
}
