// Stand-in for Brigadier's ArgumentBuilder (host stub, not Mojang code): a command tree node with children and an optional command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;

@SuppressWarnings("unchecked")
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    public T then(ArgumentBuilder<S, ?> child) { children.add(child); return (T) this; }
    public T executes(Command<S> command) { this.command = command; return (T) this; }

    // Reads this node's token at pos; returns where it ends, or -1 when it does not match.
    abstract int consume(String input, int pos, Map<String, Object> args) throws CommandSyntaxException;

    static int wordEnd(String input, int pos) {
        int end = input.indexOf(' ', pos);
        return end < 0 ? input.length() : end;
    }

    // Depth-first match of input from pos through this node; bad arguments are collected in errors.
    public Command<S> match(String input, int pos, Map<String, Object> args, List<CommandSyntaxException> errors) {
        int end;
        try {
            end = consume(input, pos, args);
        } catch (CommandSyntaxException e) {
            errors.add(e);
            return null;
        }
        if (end < 0) return null;
        if (end == input.length()) return command;
        if (input.charAt(end) != ' ') return null;
        // The first matching child wins; Brigadier parses every branch and keeps the best.
        for (ArgumentBuilder<S, ?> child : children) {
            Command<S> found = child.match(input, end + 1, args, errors);
            if (found != null) return found;
        }
        return null;
    }
}
