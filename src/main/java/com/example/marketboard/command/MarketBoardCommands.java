/*
 * Registers the /marketboard command tree with Brigadier, whose subcommands change settings in the
 * overworld MarketBoardState and call MarketBoardBackupManager for backups. Every executor first
 * checks operator level 2 through isAdmin and, when that fails, sends a failure message and
 * returns 0 without touching any state. Changing the currency or the sound flag also rebroadcasts
 * the config to all connected players, while selfbuy and the listing limit are only stored.
 * Restoring takes two commands: restore picks a backup by number, then confirm or cancel acts on
 * that pending choice. Because confirm and cancel receive no number, the choice must be kept
 * between the two commands.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardBackupManager;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.Networking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public final class MarketBoardCommands {
    private MarketBoardCommands() {}

    /**
     * Level 2 is the operator level this whole tree requires, and every executor checks it itself.
     */
    private static boolean isAdmin(CommandSourceStack src) { return CommandPerms.hasLevel(src, 2); }
    /**
     * Returns 0 so an executor can return this result directly as its failed command result. The
     * null check lets it run even without a source to send the message to.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.sendFailure(Component.literal("Permission required (OP2+)."));
        return 0;
    }

    /**
     * Offers every item id in the registry and does not narrow the list by the text typed so far.
     * Any error while iterating is swallowed, so whatever suggestions were added before it are
     * still returned.
     */
    private static CompletableFuture<Suggestions> suggestItemIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try { for (Identifier id : BuiltInRegistries.ITEM.keySet()) builder.suggest(id.toString()); } catch (Throwable ignored) {}
        return builder.buildFuture();
    }

    /**
     * Each branch is attached to the root with then(), and dispatcher.register runs last so that
     * the whole finished tree is registered at once.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("marketboard");

        // The flag is only stored, with no config broadcast. Passing true to sendSuccess also lets
        // the feedback reach other operators and the server log.
        root.then(Commands.literal("selfbuy")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean allowed = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            st.setSelfBuyAllowed(allowed);
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] selfbuy = " + allowed), true);
                            return 1;
                        })
                )
        );

        // The integer argument is bounded by the state's constants, so Brigadier rejects
        // out-of-range values before this executor runs.
        root.then(Commands.literal("sales")
                .then(Commands.literal("limit_per_player")
                        .then(Commands.argument("value", IntegerArgumentType.integer(MarketBoardState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int limit = IntegerArgumentType.getInteger(ctx, "value");
                                    MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                                    st.setMaxListingsPerPlayer(limit);
                                    // Echoes the getter rather than the input, so the message
                                    // shows the value the state actually holds after setting it.
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        // greedyString takes the rest of the line, so a namespaced id like minecraft:diamond
        // arrives whole, colon included.
        root.then(Commands.literal("currency")
                .then(Commands.argument("item", StringArgumentType.greedyString())
                        .suggests(MarketBoardCommands::suggestItemIds)
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            String raw = StringArgumentType.getString(ctx, "item");
                            Identifier id = Identifier.tryParse(raw);
                            // An id is rejected when it does not parse, is not registered, or
                            // names air. For example, minecraft:diamond passes, while
                            // minecraft:air is refused by the last check.
                            if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.ITEM.getValue(id) == Items.AIR) {
                                ctx.getSource().sendFailure(Component.literal("Invalid item: " + raw));
                                return 0;
                            }
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            // The state may refuse the id. In that case nothing is broadcast and
                            // the command returns 0.
                            if (!st.setCurrencyItemId(id.toString())) {
                                ctx.getSource().sendFailure(Component.literal("Unable to set the currency."));
                                return 0;
                            }
                            // Broadcasting only after a successful set means clients never receive
                            // a currency the state did not accept.
                            Networking.broadcastConfigToAll(ctx.getSource().getServer());
                            // Reports the id string the state stored, not the raw text the player
                            // typed.
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] currency = " + st.getCurrencyItemIdString()), true);
                            return 1;
                        })
                )
        );

        // Unlike selfbuy, this setting is broadcast to all players right after it is stored.
        root.then(Commands.literal("sound")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean en = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
                            st.setBlockSoundEnabled(en);
                            Networking.broadcastConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] sound = " + en), true);
                            return 1;
                        })
                )
        );

        // The backup subtree is built on its own and attached to the root once all five of its
        // subcommands are added.
        LiteralArgumentBuilder<CommandSourceStack> back = Commands.literal("backup");
        back.then(Commands.literal("status")
                .executes(ctx -> {
                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                    String st = MarketBoardBackupManager.status(ctx.getSource().getServer());
                    // Passing false to sendSuccess keeps this status reply with the caller only,
                    // without notifying other operators.
                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] " + st), false);
                    return 1;
                }));
        back.then(Commands.literal("now")
                .executes(ctx -> {
                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                    try {
                        // backupNow returns the path it wrote. An IOException is turned into a
                        // failure message that carries the exception's text, and the command
                        // returns 0.
                        Path p = MarketBoardBackupManager.backupNow(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] Backup saved: " + p), true);
                        return 1;
                    } catch (IOException e) {
                        ctx.getSource().sendFailure(Component.literal("[MarketBoard] Backup failed: " + e.getMessage()));
                        return 0;
                    }
                }));
        back.then(Commands.literal("list")
                .executes(ctx -> {
                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                    try {
                        // An empty list still counts as success and gets its own message.
                        // Otherwise one line is sent per backup.
                        List<MarketBoardBackupManager.RestoreChoice> options = MarketBoardBackupManager.listRestores(ctx.getSource().getServer());
                        if (options.isEmpty()) {
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] No backups yet."), false);
                        } else {
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] Backups (UTC):"), false);
                            for (var option : options) {
                                // Built into a local variable on each pass so the feedback lambda
                                // captures that iteration's text. The line shows the backup's id,
                                // modified time, label and size in bytes.
                                String message = "[" + option.id() + "] " + option.modified() + " | " + option.label() + " | " + option.sizeBytes() + " bytes";
                                ctx.getSource().sendSuccess(() -> Component.literal(message), false);
                            }
                        }
                        return 1;
                    } catch (IOException e) {
                        ctx.getSource().sendFailure(Component.literal("[MarketBoard] Could not list backups: " + e.getMessage()));
                        return 0;
                    }
                }));
        // The number is limited to 1 through 50 by the argument type. This step only selects a
        // backup, so its reply is not shown to other operators.
        back.then(Commands.literal("restore")
                .then(Commands.argument("number", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            try {
                                String msg = MarketBoardBackupManager.selectRestore(ctx.getSource().getServer(), IntegerArgumentType.getInteger(ctx, "number"));
                                ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] " + msg), false);
                                return 1;
                            } catch (IOException e) {
                                ctx.getSource().sendFailure(Component.literal("[MarketBoard] Restore selection failed: " + e.getMessage()));
                                return 0;
                            }
                        })));
        // Applies the choice made by restore. Its feedback goes to other operators and the log
        // because this step acts on the selection.
        back.then(Commands.literal("confirm")
                .executes(ctx -> {
                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                    try {
                        String msg = MarketBoardBackupManager.confirmRestore(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] " + msg), true);
                        return 1;
                    } catch (IOException e) {
                        ctx.getSource().sendFailure(Component.literal("[MarketBoard] Restore confirmation failed: " + e.getMessage()));
                        return 0;
                    }
                }));
        // Drops the pending choice through the backup manager. As with confirm, an IOException
        // becomes a failure message and the command returns 0.
        back.then(Commands.literal("cancel")
                .executes(ctx -> {
                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                    try {
                        String msg = MarketBoardBackupManager.cancelRestore(ctx.getSource().getServer());
                        ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard] " + msg), true);
                        return 1;
                    } catch (IOException e) {
                        ctx.getSource().sendFailure(Component.literal("[MarketBoard] Could not cancel: " + e.getMessage()));
                        return 0;
                    }
                }));

        root.then(back);
        dispatcher.register(root);
    }
}
