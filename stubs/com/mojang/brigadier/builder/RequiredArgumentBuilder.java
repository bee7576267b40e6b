// Stand-in for Brigadier's RequiredArgumentBuilder (host stub, not Mojang code): a node parsing a named, typed argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final String name;
    private final ArgumentType<T> type;
    private RequiredArgumentBuilder(String name, ArgumentType<T> type) { this.name = name; this.type = type; }
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) { return new RequiredArgumentBuilder<>(name, type); }

    // The host has no tab completion, so suggestion providers are accepted and not kept.
    public RequiredArgumentBuilder<S, T> suggests(SuggestionProvider<S> provider) { return this; }

    @Override int consume(String input, int pos, Map<String, Object> args) throws CommandSyntaxException {
        int end = type.greedy() ? input.length() : wordEnd(input, pos);
        if (end == pos) return -1;
        args.put(name, type.parse(input.substring(pos, end)));
        return end;
    }
}
