// Stand-in for Brigadier's BoolArgumentType (host stub, not Mojang code): "true" or "false".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return new BoolArgumentType(); }
    public static boolean getBool(CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }

    @Override public Boolean parse(String text) throws CommandSyntaxException {
        if (text.equals("true") || text.equals("false")) return text.equals("true");
        throw new CommandSyntaxException("Invalid bool, expected true or false but found '" + text + "'");
    }
}
