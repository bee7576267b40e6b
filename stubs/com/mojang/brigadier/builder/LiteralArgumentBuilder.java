// Stand-in for Brigadier's LiteralArgumentBuilder (host stub, not Mojang code): a node matching one exact word.
package com.mojang.brigadier.builder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;
    protected LiteralArgumentBuilder(String literal) { this.literal = literal; }
    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    @Override int consume(String input, int pos, Map<String, Object> args) {
        int end = wordEnd(input, pos);
        return input.substring(pos, end).equals(literal) ? end : -1;
    }
}
