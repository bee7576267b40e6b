// Stand-in for Brigadier's ArgumentType (host stub, not Mojang code): parses one word (or the rest of the line, if greedy).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String text) throws CommandSyntaxException;
    default boolean greedy() { return false; }
}
