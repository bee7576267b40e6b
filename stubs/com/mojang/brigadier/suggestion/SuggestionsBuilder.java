// Stand-in for Brigadier's SuggestionsBuilder (host stub, not Mojang code): collects completion texts.
package com.mojang.brigadier.suggestion;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> texts = new ArrayList<>();
    /**
     * Both arguments are ignored here, unlike Brigadier.
     */
    public SuggestionsBuilder(String input, int start) {}
    public SuggestionsBuilder suggest(String text) { texts.add(text); return this; }
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions(List.copyOf(texts))); }
}
