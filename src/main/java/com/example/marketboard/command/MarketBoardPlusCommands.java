/*
 * Registers the /marketboardplus command tree, which edits MarketBoardPlusState, where currency is
 * a list of allowed items instead of a single item. Every executor first checks operator level 2
 * and, if that fails, returns 0 after a failure message. Each subcommand that edits the state
 * calls broadcastPlusConfigToAll afterwards, so connected clients get the new config. Adding and
 * removing a currency rebroadcast the config even when the state reports no change. Only currency
 * list reads the state without changing it.
 */
package com.example.marketboard.command;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.net.Networking;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public final class MarketBoardPlusCommands {
    private MarketBoardPlusCommands() {}

    /**
     * Returns true when the source has operator level 2, the level this whole tree requires.
     */
    private static boolean isAdmin(CommandSourceStack src) { return CommandPerms.hasLevel(src, 2); }
    /**
     * Returns 0 so executors can return its result directly. The null check skips the message when
     * there is no source to send it to.
     */
    private static int deny(CommandSourceStack src) {
        if (src != null) src.sendFailure(Component.literal("Permission required (OP2+)."));
        return 0;
    }

    /**
     * Lists every registered item id, with no filtering by the text typed. An exception stops the
     * loop, but the suggestions gathered so far are still returned.
     */
    private static CompletableFuture<Suggestions> suggestItemIds(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        try { for (Identifier id : BuiltInRegistries.ITEM.keySet()) builder.suggest(id.toString()); } catch (Throwable ignored) {}
        return builder.buildFuture();
    }

    /**
     * Shared by currency add. The id must parse, be registered and not be air; for example
     * minecraft:air is refused before the state is touched.
     */
    private static int addCurrency(CommandSourceStack src, String raw) {
        if (!isAdmin(src)) return deny(src);
        Identifier id = Identifier.tryParse(raw);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || BuiltInRegistries.ITEM.getValue(id) == Items.AIR) {
            src.sendFailure(Component.literal("Invalid item: " + raw));
            return 0;
        }
        MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(src.getServer());
        boolean ok = st.addAllowedCurrency(id.toString());
        // The broadcast runs before the result is checked, so clients get the config again even
        // when the add was refused.
        Networking.broadcastPlusConfigToAll(src.getServer());
        // A false result from addAllowedCurrency becomes a failure and a 0 return. The broadcast
        // above has already gone out either way.
        if (!ok) {
            src.sendFailure(Component.literal("Unable to add currency (duplicate / limit / invalid)."));
            return 0;
        }
        src.sendSuccess(() -> Component.literal("[MarketBoard+] currency added: " + id), true);
        return 1;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("marketboardplus");

        root.then(Commands.literal("selfbuy")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            // Unlike /marketboard selfbuy, this flag change is broadcast to
                            // clients.
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean allowed = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            st.setSelfBuyAllowed(allowed);
                            Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] selfbuy = " + allowed), true);
                            return 1;
                        })
                )
        );

        root.then(Commands.literal("sales")
                .then(Commands.literal("limit_per_player")
                        .then(Commands.argument("value", IntegerArgumentType.integer(MarketBoardPlusState.MIN_MAX_LISTINGS_PER_PLAYER, MarketBoardPlusState.MAX_MAX_LISTINGS_PER_PLAYER))
                                .executes(ctx -> {
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    int limit = IntegerArgumentType.getInteger(ctx, "value");
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                                    st.setMaxListingsPerPlayer(limit);
                                    Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
                                    // Reports the stored value through the getter, not the raw
                                    // argument.
                                    ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] sales.limit_per_player = " + st.getMaxListingsPerPlayer()), true);
                                    return 1;
                                })
                        )
                )
        );

        root.then(Commands.literal("currency")
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            // Read-only, so there is no broadcast, and the reply goes to the
                            // caller alone.
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] allowed currencies (max 16): " + st.getAllowedCurrencyIds()), false);
                            return 1;
                        })
                )
                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            // The state decides what the cleared list holds. The reply calls the
                            // result the default.
                            st.clearAllowedCurrencies();
                            Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] currencies reset to default."), true);
                            return 1;
                        })
                )
                .then(Commands.literal("add")
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests(MarketBoardPlusCommands::suggestItemIds)
                                .executes(ctx -> addCurrency(ctx.getSource(), StringArgumentType.getString(ctx, "item")))
                        )
                )
                .then(Commands.literal("remove")
                        .then(Commands.argument("item", StringArgumentType.greedyString())
                                .suggests(MarketBoardPlusCommands::suggestItemIds)
                                .executes(ctx -> {
                                    // The raw text goes to removeAllowedCurrency unparsed and
                                    // unvalidated, so matching depends entirely on that method.
                                    if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                                    String raw = StringArgumentType.getString(ctx, "item");
                                    MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                                    boolean ok = st.removeAllowedCurrency(raw);
                                    Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
                                    // Both outcomes are sent as success and the command returns 1
                                    // even when nothing was removed.
                                    ctx.getSource().sendSuccess(() -> Component.literal(ok ? "[MarketBoard+] currency removed." : "[MarketBoard+] currency not found."), true);
                                    return 1;
                                })
                        )
                )
        );

        root.then(Commands.literal("sound")
                .then(Commands.argument("value", BoolArgumentType.bool())
                        .executes(ctx -> {
                            if (!isAdmin(ctx.getSource())) return deny(ctx.getSource());
                            boolean en = BoolArgumentType.getBool(ctx, "value");
                            MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
                            // Stored and then broadcast so clients receive the new sound setting.
                            st.setBlockSoundEnabled(en);
                            Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(() -> Component.literal("[MarketBoard+] sound = " + en), true);
                            return 1;
                        })
                )
        );

        dispatcher.register(root);
    }
}
