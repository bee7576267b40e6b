// Stand-in for Brigadier's StringArgumentType (host stub, not Mojang code): a greedy string taking the rest of the input.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType greedyString() { return new StringArgumentType(); }
    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
    @Override public String parse(String text) { return text; }
    @Override public boolean greedy() { return true; }
}
