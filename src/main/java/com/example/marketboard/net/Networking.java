/*
 * Defines the mod's network channel and the message records that travel over it. Each record is
 * encoded by walking its components through reflection, so no message has its own codec. init must
 * run before anything is sent, because it creates CHANNEL and registers each record with its
 * direction and handler. Client requests say which board they target (regular or plus). Server
 * handlers act on the overworld state of that board, then reply with a Status text and usually a
 * fresh listings or balance snapshot. Server-to-client messages only store their payload in the
 * client data holders or open the manage screen.
 */
package com.example.marketboard.net;

import com.example.marketboard.MarketBoardMod;
import com.example.marketboard.client.MarketBoardClient;
import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.client.net.ClientMarketBoardPlusData.PriceEntry;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class Networking {
    /**
     * Null until init runs, and every send helper below dereferences it.
     */
    public static SimpleChannel CHANNEL;

    /**
     * Shown when the regular board refuses a price; the text is built once from the state's limit.
     */
    private static final String PRICE_RULE = "Price must be 1 to " + MarketBoardState.MAX_PRICE + ".";
    /**
     * Shown when the plus board refuses a price: it states the number of currencies allowed and
     * the amount limit for each.
     */
    private static final String PLUS_PRICE_RULE = "Price: 1-" + MarketBoardPlusState.MAX_PRICE_PARTS
            + " different currencies, 1-" + MarketBoardPlusState.MAX_PRICE_AMOUNT + " each.";

    private Networking() {}

    // ===== Client -> server (plus = which board) =====
    public record ListRequest(boolean plus, String search) {}
    public record MyListingsRequest(boolean plus) {}
    public record BalanceRequest(boolean plus) {}
    public record ConfigRequest(boolean plus) {}
    public record Buy(boolean plus, UUID id) {}
    public record Remove(boolean plus, UUID id) {}
    /**
     * slot is an inventory index, range-checked in sell; price goes to the state unchanged, and
     * the state decides whether it is valid.
     */
    public record Sell(int slot, int price) {}
    /**
     * Each PriceEntry is converted to a state PricePart by parts before the listing is created.
     */
    public record PlusSell(int slot, List<PriceEntry> price) {}
    public record SetPrice(UUID id, int price) {}
    public record PlusSetPrice(UUID id, List<PriceEntry> price) {}
    public record Withdraw(long amount) {}
    /**
     * currencyId is a registry id string from the client; it is resolved to an item by item() and
     * also used as the key of the balance.
     */
    public record PlusWithdraw(String currencyId, long amount) {}

    // ===== Server -> client =====
    public record Listings(List<ClientMarketBoardData.ListingEntry> listings) {}
    public record MyListings(List<ClientMarketBoardData.MyListingEntry> listings) {}
    public record PlusListings(List<ClientMarketBoardPlusData.ListingEntry> listings) {}
    public record PlusMyListings(List<ClientMarketBoardPlusData.MyListingEntry> listings) {}
    public record Balance(long amount) {}
    public record PlusBalances(List<ClientMarketBoardPlusData.BalanceEntry> balances) {}
    public record Config(String currencyId) {}
    public record PlusConfig(List<String> currencyIds) {}
    /**
     * plus selects which client data holder stores the status; ok is false for every refusal.
     */
    public record Status(boolean plus, boolean ok, String text) {}
    public record OpenManage(boolean plus) {}

    /**
     * Builds the channel at protocol version 1 and registers every message record declared above,
     * binding requests to server handlers and replies to client-side setters.
     */
    public static void init() {
        CHANNEL = ChannelBuilder.named(Identifier.fromNamespaceAndPath(MarketBoardMod.MODID, "main"))
                .networkProtocolVersion(1)
                .simpleChannel();

        register(ListRequest.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> sendListings(p, m.plus(), m.search()));
        register(MyListingsRequest.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> sendMyListings(p, m.plus()));
        register(BalanceRequest.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> sendBalance(p, m.plus()));
        // One request type serves both boards; the flag picks which config reply is sent back.
        register(ConfigRequest.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> {
            if (m.plus()) sendPlusConfig(p);
            else sendConfig(p);
        });
        register(Buy.class, NetworkDirection.PLAY_TO_SERVER, Networking::buy);
        register(Remove.class, NetworkDirection.PLAY_TO_SERVER, Networking::remove);
        // The refusal function is only called after createListing returned false. It first blames
        // the currency item, then the listing limit, and otherwise falls back to the price rule.
        register(Sell.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> {
            MarketBoardState st = state(p);
            sell(p, false, m.slot(), s -> st.createListing(p, s, m.price()), s -> s.is(st.getCurrencyItem())
                    ? "You cannot sell the currency item."
                    : refusal(st.countListings(p.getUUID()), st.getMaxListingsPerPlayer(), PRICE_RULE));
        });
        // The stack's registry key is compared as a string against the allowed currency ids, so
        // any allowed currency item is reported as unsellable.
        register(PlusSell.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> {
            MarketBoardPlusState st = plusState(p);
            sell(p, true, m.slot(), s -> st.createListing(p, s, parts(m.price())),
                    s -> st.isAllowedCurrency(String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem())))
                            ? "You cannot sell a currency item."
                            : refusal(st.countListings(p.getUUID()), st.getMaxListingsPerPlayer(), PLUS_PRICE_RULE));
        });
        // The state performs the check and the update in one call; repriced only turns its outcome
        // into text.
        register(SetPrice.class, NetworkDirection.PLAY_TO_SERVER,
                (m, p) -> repriced(p, false, state(p).tryUpdateListingPriceAtomic(p, m.id(), m.price())));
        register(PlusSetPrice.class, NetworkDirection.PLAY_TO_SERVER,
                (m, p) -> repriced(p, true, plusState(p).tryUpdateListingPriceAtomic(p, m.id(), parts(m.price()))));
        // The balance is read before the withdraw call. withdraw uses it only for the message and
        // the early check, while take performs the actual deduction.
        register(Withdraw.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> {
            MarketBoardState st = state(p);
            withdraw(p, false, st.getCurrencyItem(), st.getBalance(p.getUUID()), m.amount(),
                    a -> st.tryWithdrawCurrency(p.getUUID(), a));
        });
        // The currency id from the client picks both the item to give and the balance to draw
        // from.
        register(PlusWithdraw.class, NetworkDirection.PLAY_TO_SERVER, (m, p) -> {
            MarketBoardPlusState st = plusState(p);
            withdraw(p, true, item(m.currencyId()), st.getBalance(p.getUUID(), m.currencyId()), m.amount(),
                    a -> st.tryWithdrawCurrency(p.getUUID(), m.currencyId(), a));
        });

        // Client-bound handlers always receive a null player, because register passes the context
        // sender, which is absent on the client.
        register(Listings.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardData.setListings(m.listings()));
        register(MyListings.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardData.setMyListings(m.listings()));
        register(PlusListings.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardPlusData.setListings(m.listings()));
        register(PlusMyListings.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardPlusData.setMyListings(m.listings()));
        register(Balance.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardData.setBalance(m.amount()));
        register(PlusBalances.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardPlusData.setBalances(m.balances()));
        register(Config.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardData.setCurrencyId(m.currencyId()));
        register(PlusConfig.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> ClientMarketBoardPlusData.setAllowedCurrencies(m.currencyIds()));
        register(Status.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> {
            if (m.plus()) ClientMarketBoardPlusData.setLastStatus(m.ok(), m.text());
            else ClientMarketBoardData.setLastStatus(m.ok(), m.text());
        });
        // Lets the server open the manage screen for either board on the receiving client.
        register(OpenManage.class, NetworkDirection.PLAY_TO_CLIENT, (m, p) -> MarketBoardClient.openManage(m.plus()));
    }

    /** Registers a message record; its fields are written in order by {@link #write}. The handler gets the sender (null on the client). */
    private static <M extends Record> void register(Class<M> type, NetworkDirection dir, BiConsumer<M, ServerPlayer> handler) {
        // Encoder and decoder both walk the record's components in declaration order through write
        // and read, so both sides must share the same record definition.
        CHANNEL.messageBuilder(type, dir)
                .encoder((m, buf) -> write(buf, type, m))
                .decoder(buf -> type.cast(read(buf, type)))
                .consumerMainThread((m, ctx) -> {
                    // The sender is null for packets arriving on the client.
                    ServerPlayer sender = ctx.getSender();
                    // A server-bound packet without a sender is dropped without calling the
                    // handler. Client-bound packets always reach their handler.
                    if (dir == NetworkDirection.PLAY_TO_CLIENT || sender != null) handler.accept(m, sender);
                    // The packet is marked handled even when it was dropped above.
                    ctx.setPacketHandled(true);
                })
                .add();
    }

    // Field types used by the messages: boolean, int, long, String, UUID, ItemStack, List<...> and records of these.
    private static void write(RegistryFriendlyByteBuf buf, Type type, Object value) {
        // Any parameterized type is treated as a List, and its first type argument gives the
        // element type. For example, PlusConfig(List<String>) is written as a varint count
        // followed by that many strings.
        if (type instanceof ParameterizedType list) {
            buf.writeVarInt(((List<?>) value).size());
            for (Object o : (List<?>) value) write(buf, list.getActualTypeArguments()[0], o);
        } else if (type == boolean.class) buf.writeBoolean((Boolean) value);
        else if (type == int.class) buf.writeVarInt((Integer) value);
        else if (type == long.class) buf.writeVarLong((Long) value);
        else if (type == String.class) buf.writeUtf((String) value);
        else if (type == UUID.class) buf.writeUUID((UUID) value);
        else if (type == ItemStack.class) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, (ItemStack) value);
        else for (RecordComponent c : ((Class<?>) type).getRecordComponents()) {
            // For a record, each component's accessor is invoked reflectively and its value is
            // written in declaration order. For example, Status(true, false, "x") becomes boolean,
            // boolean, then a UTF string.
            try {
                write(buf, c.getGenericType(), c.getAccessor().invoke(value));
            } catch (ReflectiveOperationException e) {
                // A reflection failure here means a record could not be read, so it is rethrown
                // unchecked inside the encoder.
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object read(RegistryFriendlyByteBuf buf, Type type) {
        if (type instanceof ParameterizedType list) {
            List<Object> out = new ArrayList<>();
            // The loop counts down from the varint prefix written by write, reading exactly that
            // many elements; a count of zero or less yields an empty list.
            for (int i = buf.readVarInt(); i > 0; i--) out.add(read(buf, list.getActualTypeArguments()[0]));
            return out;
        }
        // The primitive branches mirror write one for one, so adding a field type means changing
        // both methods.
        if (type == boolean.class) return buf.readBoolean();
        if (type == int.class) return buf.readVarInt();
        if (type == long.class) return buf.readVarLong();
        if (type == String.class) return buf.readUtf();
        if (type == UUID.class) return buf.readUUID();
        if (type == ItemStack.class) return ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        // Records are rebuilt by reading every component first and then calling the canonical
        // constructor with those values.
        RecordComponent[] cs = ((Class<?>) type).getRecordComponents();
        Class<?>[] types = new Class<?>[cs.length];
        Object[] args = new Object[cs.length];
        for (int i = 0; i < cs.length; i++) {
            // The erased class is used to look up the constructor, while the generic type is used
            // for the recursive read, so List element types are not lost.
            types[i] = cs[i].getType();
            args[i] = read(buf, cs[i].getGenericType());
        }
        try {
            return ((Class<?>) type).getDeclaredConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ===== Sending =====
    public static void sendToServer(Object msg) {
        // Client side only: sends a request to the connected server.
        CHANNEL.send(msg, PacketDistributor.SERVER.noArg());
    }

    private static void send(ServerPlayer p, Object msg) {
        // Targets a single player's connection; all replies from the server handlers go through
        // here.
        CHANNEL.send(msg, PacketDistributor.PLAYER.with(p));
    }

    private static void status(ServerPlayer p, boolean plus, boolean ok, String text) {
        send(p, new Status(plus, ok, text));
    }

    public static void openManage(ServerPlayer p, boolean plus) {
        send(p, new OpenManage(plus));
    }

    public static void sendConfig(ServerPlayer p) {
        // The config is taken from the server of the player's level, not from the level itself.
        send(p, config(p.level().getServer()));
    }

    public static void sendPlusConfig(ServerPlayer p) {
        send(p, plusConfig(p.level().getServer()));
    }

    public static void broadcastConfigToAll(MinecraftServer server) {
        // Sends the current currency id to every connected player, for use after the server
        // changes it.
        CHANNEL.send(config(server), PacketDistributor.ALL.noArg());
    }

    public static void broadcastPlusConfigToAll(MinecraftServer server) {
        CHANNEL.send(plusConfig(server), PacketDistributor.ALL.noArg());
    }

    private static Config config(MinecraftServer server) {
        // Both configs read the overworld state, which holds the board data for the whole server.
        return new Config(MarketBoardState.getAnyOverworld(server).getCurrencyItemIdString());
    }

    private static PlusConfig plusConfig(MinecraftServer server) {
        return new PlusConfig(MarketBoardPlusState.getAnyOverworld(server).getAllowedCurrencyIds());
    }

    // ===== Server handlers =====
    private static MarketBoardState state(ServerPlayer p) {
        return MarketBoardState.getAnyOverworld(p.level().getServer());
    }

    private static MarketBoardPlusState plusState(ServerPlayer p) {
        return MarketBoardPlusState.getAnyOverworld(p.level().getServer());
    }

    /**
     * Listings whose item name contains the search text (case-insensitive), newest first. Enchanted books are always
     * sent: the Browse screens match them by their enchantment line, which they filter themselves.
     */
    private static void sendListings(ServerPlayer p, boolean plus, String search) {
        // The search is trimmed and lower-cased with Locale.ROOT. An empty search therefore
        // matches every name, because contains("") is true.
        String q = search.trim().toLowerCase(Locale.ROOT);
        Predicate<ItemStack> match = s -> s.is(Items.ENCHANTED_BOOK) || s.getHoverName().getString().toLowerCase(Locale.ROOT).contains(q);
        if (plus) {
            // Listings are sorted by createdAtMs in reverse, so the newest come first. Plus price
            // parts are converted to client PriceEntry values.
            send(p, new PlusListings(plusState(p).getListingsSnapshot().stream()
                    .filter(l -> match.test(l.stack()))
                    .sorted(Comparator.comparingLong(MarketBoardPlusState.ListingData::createdAtMs).reversed())
                    .map(l -> new ClientMarketBoardPlusData.ListingEntry(l.id(), l.stack(), entries(l.price())))
                    .toList()));
        } else {
            send(p, new Listings(state(p).getListingsSnapshot().stream()
                    .filter(l -> match.test(l.stack()))
                    .sorted(Comparator.comparingLong(MarketBoardState.ListingData::createdAtMs).reversed())
                    .map(l -> new ClientMarketBoardData.ListingEntry(l.id(), l.stack(), l.price()))
                    .toList()));
        }
    }

    /**
     * Only the requesting player's listings are sent, in the order getListingsFor returns them,
     * without sorting.
     */
    private static void sendMyListings(ServerPlayer p, boolean plus) {
        if (plus) {
            send(p, new PlusMyListings(plusState(p).getListingsFor(p.getUUID()).stream()
                    .map(l -> new ClientMarketBoardPlusData.MyListingEntry(l.id(), l.stack(), entries(l.price())))
                    .toList()));
        } else {
            send(p, new MyListings(state(p).getListingsFor(p.getUUID()).stream()
                    .map(l -> new ClientMarketBoardData.MyListingEntry(l.id(), l.stack(), l.price()))
                    .toList()));
        }
    }

    /**
     * The plus board sends one entry per currency in the player's balance map; the regular board
     * sends a single number.
     */
    private static void sendBalance(ServerPlayer p, boolean plus) {
        if (plus) {
            send(p, new PlusBalances(plusState(p).getBalances(p.getUUID()).entrySet().stream()
                    .map(e -> new ClientMarketBoardPlusData.BalanceEntry(e.getKey(), e.getValue()))
                    .toList()));
        } else {
            send(p, new Balance(state(p).getBalance(p.getUUID())));
        }
    }

    /**
     * The listing's stack is captured before buyListing runs, so the status can still name the
     * item after the purchase removes the listing.
     */
    private static void buy(Buy m, ServerPlayer p) {
        ItemStack stack;
        String why;
        if (m.plus()) {
            MarketBoardPlusState st = plusState(p);
            Optional<MarketBoardPlusState.ListingData> l = st.findListing(m.id());
            stack = l.map(MarketBoardPlusState.ListingData::stack).orElse(ItemStack.EMPTY);
            // Missing listing gives "gone"; a true result from buyListing gives null, which means
            // success; a false result asks buyRefusal for the reason. For the plus board, currency
            // counts as enough only when the player holds every price part.
            why = l.isEmpty() ? "That listing is gone."
                    : st.buyListing(p, m.id()) ? null
                    : buyRefusal(p, st.isSelfBuyAllowed(), l.get().seller(), stack, l.get().price().stream()
                            .allMatch(pp -> MarketBoardUtil.hasItem(p, item(pp.currencyId()), pp.amount())));
        } else {
            MarketBoardState st = state(p);
            Optional<MarketBoardState.ListingData> l = st.findListing(m.id());
            stack = l.map(MarketBoardState.ListingData::stack).orElse(ItemStack.EMPTY);
            why = l.isEmpty() ? "That listing is gone."
                    : st.buyListing(p, m.id()) ? null
                    : buyRefusal(p, st.isSelfBuyAllowed(), l.get().seller(), stack,
                            MarketBoardUtil.hasItem(p, st.getCurrencyItem(), l.get().price()));
        }
        // On success the text is, for example, "Bought Emerald x3.".
        status(p, m.plus(), why == null, why == null ? "Bought " + describe(stack) + "." : why);
        // The refresh uses an empty search, so the buyer receives the full, unfiltered list.
        sendListings(p, m.plus(), "");
    }

    /** Why buyListing refused, checked in the state's order (the refused call changed nothing). */
    private static String buyRefusal(ServerPlayer p, boolean selfBuyAllowed, UUID seller, ItemStack stack, boolean enoughCurrency) {
        // The first check that fails is the one reported. If none fails, a generic failure text is
        // returned.
        if (!selfBuyAllowed && p.getUUID().equals(seller)) return "You cannot buy your own listing.";
        if (!MarketBoardUtil.canFullyInsertInventory(p, stack)) return "Not enough inventory space.";
        if (!enoughCurrency) return "Not enough currency.";
        return "Purchase failed.";
    }

    private static void remove(Remove m, ServerPlayer p) {
        // One timestamp taken here is passed to the state, so the removal is recorded with that
        // time.
        long now = System.currentTimeMillis();
        // Both states return the shared MarketBoardState.RemoveOutcome, so one switch covers both
        // boards.
        MarketBoardState.RemoveOutcome r = m.plus()
                ? plusState(p).removeListingToPlayerOrPending(p, m.id(), now)
                : state(p).removeListingToPlayerOrPending(p, m.id(), now);
        // PENDING counts as success: the listing is gone, and the item waits because the inventory
        // was full.
        status(p, m.plus(), r != MarketBoardState.RemoveOutcome.FAIL, switch (r) {
            case RETURNED -> "Listing removed, item returned.";
            case PENDING -> "Inventory full: item queued.";
            case FAIL -> "Listing not found.";
        });
        sendMyListings(p, m.plus());
    }

    private static void repriced(ServerPlayer p, boolean plus, MarketBoardState.RepriceOutcome r) {
        // Only OK counts as success. INVALID_PRICE shows the price rule of the board that was
        // addressed, and the player's listings are refreshed in every case.
        status(p, plus, r == MarketBoardState.RepriceOutcome.OK, switch (r) {
            case OK -> "Price updated.";
            case NOT_FOUND -> "Listing not found.";
            case NOT_OWNER -> "That is not your listing.";
            case INVALID_PRICE -> plus ? PLUS_PRICE_RULE : PRICE_RULE;
        });
        sendMyListings(p, plus);
    }

    /** Takes the stack out of the slot and lists it; puts it back and says why when the state refuses. */
    private static void sell(ServerPlayer p, boolean plus, int slot, Predicate<ItemStack> create, Function<ItemStack, String> refusal) {
        Inventory inv = p.getInventory();
        // A slot outside the inventory is treated as empty, so a bad index only produces "That
        // slot is empty.".
        ItemStack stack = slot >= 0 && slot < inv.getContainerSize() ? inv.getItem(slot) : ItemStack.EMPTY;
        if (stack.isEmpty()) {
            status(p, plus, false, "That slot is empty.");
            return;
        }
        // The slot is cleared before the listing is created, so the same stack never sits both in
        // the inventory and on the board.
        inv.setItem(slot, ItemStack.EMPTY);
        if (create.test(stack)) {
            status(p, plus, true, "Listed " + describe(stack) + ".");
            sendMyListings(p, plus);
        } else {
            // On refusal, the same stack object is put back into the slot it came from.
            inv.setItem(slot, stack);
            status(p, plus, false, refusal.apply(stack));
        }
    }

    /** A refused listing that is not a currency item: the limit, else the price. */
    private static String refusal(int count, int max, String priceRule) {
        // For example, count 10 with max 10 gives "Listing limit reached (10).", while count 3
        // with max 10 gives the price rule.
        return count >= max ? "Listing limit reached (" + max + ")." : priceRule;
    }

    /** Takes the amount from the balance and gives it as currency items. */
    private static void withdraw(ServerPlayer p, boolean plus, Item item, long balance, long amount, LongPredicate take) {
        // Checks run in order: non-positive amount, more than the balance read by the caller, no
        // room for the items, then the deduction itself. Items are only given when take succeeds.
        String why = amount <= 0 ? "Enter an amount to withdraw."
                : amount > balance ? "Not enough stored (" + balance + ")."
                : !MarketBoardUtil.canFitItem(p, item, amount) ? "Not enough inventory space."
                : !take.test(amount) ? "Withdraw failed."
                : null;
        if (why == null) {
            // The amount is split into full stacks; for example, 130 with a stack size of 64 gives
            // 64, 64, then 2.
            int max = new ItemStack(item).getMaxStackSize();
            for (long left = amount; left > 0; left -= max) {
                // Each piece is at most max, which is an int, so the cast cannot overflow.
                MarketBoardUtil.giveOrDrop(p, new ItemStack(item, (int) Math.min(left, max)));
            }
        }
        status(p, plus, why == null, why == null ? "Withdrew " + amount + " " + new ItemStack(item).getHoverName().getString() + "." : why);
        // The balance is resent on both success and failure, so the client always shows the
        // current stored value.
        sendBalance(p, plus);
    }

    private static String describe(ItemStack stack) {
        // Produces text like "Emerald x3" from the display name and the count.
        return stack.getHoverName().getString() + " x" + stack.getCount();
    }

    /** The item for a currency id, or null when there is none. */
    private static Item item(String id) {
        // tryParse yields null for a malformed id. The defaulted item registry returns air for an
        // unknown key, so air is also mapped to null.
        Identifier key = Identifier.tryParse(id);
        Item it = key == null ? null : BuiltInRegistries.ITEM.getValue(key);
        return it == Items.AIR ? null : it;
    }

    /**
     * One-to-one conversion from client entries to state parts; order and amounts are kept.
     */
    private static List<MarketBoardPlusState.PricePart> parts(List<PriceEntry> price) {
        return price.stream().map(e -> new MarketBoardPlusState.PricePart(e.currencyId(), e.amount())).toList();
    }

    /**
     * The inverse of parts, used when sending plus listings to the client.
     */
    private static List<PriceEntry> entries(List<MarketBoardPlusState.PricePart> price) {
        return price.stream().map(pp -> new PriceEntry(pp.currencyId(), pp.amount())).toList();
    }
}
