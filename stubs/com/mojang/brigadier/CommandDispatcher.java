// Stand-in for Brigadier's CommandDispatcher (host stub, not Mojang code): command trees; parses and runs typed input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();
    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        List<CommandSyntaxException> errors = new ArrayList<>();
        // The first matching root in registration order runs here; Brigadier parses all branches
        // and keeps the best.
        for (LiteralArgumentBuilder<S> root : roots) {
            Command<S> command = root.match(input, 0, args, errors);
            if (command != null) return command.run(new CommandContext<>(source, args));
        }
        throw errors.isEmpty() ? new CommandSyntaxException("Unknown or incomplete command") : errors.get(0);
    }
}
