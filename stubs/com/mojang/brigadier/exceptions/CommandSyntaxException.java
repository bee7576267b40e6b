// Stand-in for Brigadier's CommandSyntaxException (host stub, not Mojang code): typed input that does not parse.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
