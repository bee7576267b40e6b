/*
 * Persists a server-wide player market, holding item listings, per-player currency balances,
 * queued item returns and queued chat messages, and saves all of it through one codec. Trading
 * methods (create, reprice, remove, buy) change the in-memory lists under a single lock and call
 * setDirty so the game writes the data back. Items that cannot go straight into a player's
 * inventory are queued as pending entries, and deliverPending hands them over later. pruneExpired
 * moves old listings into that queue, then deletes queue entries that have waited too long. The
 * currency item is read from a configurable registry id that falls back to diamond.
 */
package com.example.marketboard.hv;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World saved data, loaded or created through TYPE. Every read and change of the four collections
 * goes through the lock field, but the settings fields are plain fields outside it.
 */
public class MarketBoardState extends SavedData {
    /**
     * The storage key under which TYPE registers this data.
     */
    public static final Identifier KEY = Identifier.fromNamespaceAndPath("marketboard", "marketboard_state");

    // Expiration rules
    public static final long SELL_EXPIRE_MS = 1000L * 60L * 60L * 24L * 15L;
    /**
     * 21 days in milliseconds, which is 1,814,400,000. It is measured from pendingSinceMs, not
     * from listing creation, so a listing made on day 0 expires on day 15 and its queued item is
     * deleted on day 36.
     */
    public static final long PENDING_DELETE_MS = 1000L * 60L * 60L * 24L * 21L;

    // Default max listings per player
    public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;
    /**
     * clampMaxListings keeps the per-player limit between this floor and
     * MAX_MAX_LISTINGS_PER_PLAYER, both on load and in the setter.
     */
    public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
    public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

    /**
     * Both createListing and tryUpdateListingPriceAtomic reject prices above this value or at or
     * below zero.
     */
    public static final int MAX_PRICE = 999_999;

    // ===== Data records =====
    public record ListingData(UUID id, UUID seller, ItemStack stack, int price, long createdAtMs) {}

    /**
     * Flat form of one balances map entry, used only by the codec.
     */
    public record BalanceData(UUID player, long bal) {}

    /**
     * One queued item. The owner is stored again here so the flattened list in the save file can
     * be grouped back by player.
     */
    public record PendingItemData(UUID owner, ItemStack stack, long pendingSinceMs) {}

    /**
     * One queued chat line, flattened from pendingMessages for the save file.
     */
    public record PendingMsgData(UUID owner, String msg) {}

    // ===== Codecs =====
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Field names here ("id", "seller", "created" and so on) are the keys in the saved data, so
     * renaming them would make existing saves unreadable.
     */
    private static final Codec<ListingData> LISTING_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("id").forGetter(ListingData::id),
            UUID_CODEC.fieldOf("seller").forGetter(ListingData::seller),
            ItemStack.CODEC.fieldOf("stack").forGetter(ListingData::stack),
            Codec.INT.fieldOf("price").forGetter(ListingData::price),
            Codec.LONG.fieldOf("created").forGetter(ListingData::createdAtMs)
    ).apply(inst, ListingData::new));

    private static final Codec<BalanceData> BAL_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("player").forGetter(BalanceData::player),
            Codec.LONG.fieldOf("bal").forGetter(BalanceData::bal)
    ).apply(inst, BalanceData::new));

    private static final Codec<PendingItemData> PEND_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingItemData::owner),
            ItemStack.CODEC.fieldOf("stack").forGetter(PendingItemData::stack),
            Codec.LONG.fieldOf("since").forGetter(PendingItemData::pendingSinceMs)
    ).apply(inst, PendingItemData::new));

    private static final Codec<PendingMsgData> MSG_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingMsgData::owner),
            Codec.STRING.fieldOf("msg").forGetter(PendingMsgData::msg)
    ).apply(inst, PendingMsgData::new));

    /**
     * Each field is optional with a default, so older or partial saves still load. The three maps
     * are written as flat lists and rebuilt by fromCodec.
     */
    public static final Codec<MarketBoardState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LISTING_CODEC.listOf().optionalFieldOf("listings", List.of()).forGetter(s -> s.listings),

            // balances -> list
            BAL_CODEC.listOf().optionalFieldOf("balances", List.of()).forGetter(s -> s.balancesToList()),

            // pending -> list
            PEND_CODEC.listOf().optionalFieldOf("pending", List.of()).forGetter(s -> s.pendingToList()),

            // messages -> list
            MSG_CODEC.listOf().optionalFieldOf("msgs", List.of()).forGetter(s -> s.msgsToList()),

            Codec.BOOL.optionalFieldOf("allowSelfBuy", false).forGetter(s -> s.allowSelfBuy),
            Codec.INT.optionalFieldOf("maxListingsPerPlayer", DEFAULT_MAX_LISTINGS_PER_PLAYER)
                    .forGetter(s -> s.maxListingsPerPlayer),

            Codec.STRING.optionalFieldOf("currencyItemId", "minecraft:diamond")
                    .forGetter(MarketBoardState::getCurrencyItemIdString),

            Codec.BOOL.optionalFieldOf("blockSoundEnabled", true)
                    .forGetter(s -> s.blockSoundEnabled)
    ).apply(inst, MarketBoardState::fromCodec));

    // --- SavedDataType ---
    public static final SavedDataType<MarketBoardState> TYPE =
            new SavedDataType<>(KEY, MarketBoardState::new, CODEC, DataFixTypes.LEVEL);

    // ===== Runtime data =====
    private final List<ListingData> listings = new ArrayList<>();
    /**
     * A missing player counts as a balance of 0. addBalance never stores a negative value, and
     * fromCodec clamps negatives to 0 on load.
     */
    private final Map<UUID, Long> balances = new HashMap<>();
    /**
     * Items owed to each player, per player in insertion order. A player's list is removed once it
     * is empty, both in deliverPending and in pruneExpired.
     */
    private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
    /**
     * Chat lines waiting for each player. deliverPending removes the whole list at once after
     * sending it.
     */
    private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

    /**
     * A single monitor for all four collections. Because Java monitors are reentrant, methods that
     * hold it can call getBalance, addBalance or countListings without deadlocking.
     */
    private final Object lock = new Object();

    private boolean allowSelfBuy = false;
    private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;

    // currency item id (namespace:path)
    private String currencyItemId = "minecraft:diamond";

    // block sound toggle
    private boolean blockSoundEnabled = true;

    // ===== helpers =====
    private static MarketBoardState fromCodec(
            List<ListingData> listings,
            List<BalanceData> balances,
            List<PendingItemData> pending,
            List<PendingMsgData> msgs,
            boolean allowSelfBuy,
            int maxListingsPerPlayer,
            String currencyItemId,
            boolean blockSoundEnabled
    ) {
        // Rebuilds the maps from the flat lists and cleans the settings: a saved limit of 0
        // becomes 1, 200 becomes 80, and a negative balance becomes 0. Loading never marks the
        // data dirty.
        MarketBoardState s = new MarketBoardState();
        if (listings != null) s.listings.addAll(listings);

        if (balances != null) {
            for (BalanceData b : balances) s.balances.put(b.player(), Math.max(0L, b.bal()));
        }

        if (pending != null) {
            for (PendingItemData p : pending) {
                // Several saved entries with the same owner are added to one list in file order.
                s.pendingReturns.computeIfAbsent(p.owner(), k -> new ArrayList<>()).add(p);
            }
        }

        if (msgs != null) {
            for (PendingMsgData m : msgs) {
                s.pendingMessages.computeIfAbsent(m.owner(), k -> new ArrayList<>()).add(m.msg());
            }
        }

        s.allowSelfBuy = allowSelfBuy;
        s.maxListingsPerPlayer = clampMaxListings(maxListingsPerPlayer);
        // If the saved id is unknown or invalid the call returns false and the field keeps its
        // "minecraft:diamond" initializer.
        s.setCurrencyItemIdInternal(currencyItemId, false); // don't dirty on load+normalize
        s.blockSoundEnabled = blockSoundEnabled;

        return s;
    }

    private static int clampMaxListings(int v) {
        return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
    }

    // ===== Settings =====
    public boolean isSelfBuyAllowed() {
        return allowSelfBuy;
    }

    public void setSelfBuyAllowed(boolean allow) {
        allowSelfBuy = allow;
        setDirty();
    }

    public int getMaxListingsPerPlayer() {
        return maxListingsPerPlayer;
    }

    public void setMaxListingsPerPlayer(int v) {
        maxListingsPerPlayer = clampMaxListings(v);
        setDirty();
    }

    public String getCurrencyItemIdString() {
        // A null or blank id reads as "minecraft:diamond", so the codec never writes an empty
        // currency id.
        return (currencyItemId == null || currencyItemId.isBlank()) ? "minecraft:diamond" : currencyItemId;
    }

    /**
     * Resolves the configured id through the item registry. An id that won't parse, isn't
     * registered or maps to air gives Items.DIAMOND, and so does any thrown error.
     */
    public Item getCurrencyItem() {
        try {
            Identifier id = Identifier.tryParse(getCurrencyItemIdString());
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                Item it = BuiltInRegistries.ITEM.getValue(id);
                if (it != null && it != Items.AIR) return it;
            }
        } catch (Throwable ignored) {}
        return Items.DIAMOND;
    }

    /**
     * internal setter: optionally dirty
     */
    private boolean setCurrencyItemIdInternal(String idStr, boolean dirty) {
        try {
            // The input is trimmed before parsing and stored in normalized form as id.toString().
            // An id with no namespace, such as " emerald ", is stored as "minecraft:emerald".
            Identifier id = Identifier.tryParse(idStr == null ? "" : idStr.trim());
            if (id == null) return false;
            if (!BuiltInRegistries.ITEM.containsKey(id)) return false;

            Item it = BuiltInRegistries.ITEM.getValue(id);
            // Air is rejected so the currency is always an item that can actually be held.
            if (it == null || it == Items.AIR) return false;

            currencyItemId = id.toString();
            if (dirty) setDirty();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean setCurrencyItemId(String idStr) {
        return setCurrencyItemIdInternal(idStr, true);
    }

    public boolean isBlockSoundEnabled() {
        return blockSoundEnabled;
    }

    public void setBlockSoundEnabled(boolean v) {
        blockSoundEnabled = v;
        setDirty();
    }

    // ===== Codec list adapters =====
    private List<BalanceData> balancesToList() {
        List<BalanceData> out = new ArrayList<>(balances.size());
        for (var e : balances.entrySet()) out.add(new BalanceData(e.getKey(), e.getValue()));
        return out;
    }

    /**
     * The map key is used as the owner, so the saved owner always matches the list the entry sits
     * in.
     */
    private List<PendingItemData> pendingToList() {
        List<PendingItemData> out = new ArrayList<>();
        for (var e : pendingReturns.entrySet()) {
            UUID owner = e.getKey();
            for (PendingItemData p : e.getValue()) {
                out.add(new PendingItemData(owner, p.stack(), p.pendingSinceMs()));
            }
        }
        return out;
    }

    private List<PendingMsgData> msgsToList() {
        List<PendingMsgData> out = new ArrayList<>();
        for (var e : pendingMessages.entrySet()) {
            UUID owner = e.getKey();
            for (String m : e.getValue()) out.add(new PendingMsgData(owner, m));
        }
        return out;
    }

    // ===== Accessor =====
    public static MarketBoardState get(ServerLevel level) {
        // Data storage is kept per level, so each level has its own instance. Callers that need
        // one shared market should all pass the same level, as getAnyOverworld does.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static MarketBoardState getAnyOverworld(MinecraftServer server) {
        return get(server.overworld());
    }

    // ===== Listing / Balance =====
    public List<ListingData> getListingsSnapshot() {
        synchronized (lock) {
            // Returns a copy so callers can iterate without the lock. The ListingData records and
            // their stacks are shared, not copied.
            return new ArrayList<>(listings);
        }
    }

    public List<ListingData> getListingsFor(UUID seller) {
        synchronized (lock) {
            return listings.stream().filter(l -> l.seller().equals(seller)).collect(Collectors.toList());
        }
    }

    public long getBalance(UUID playerId) {
        synchronized (lock) {
            return balances.getOrDefault(playerId, 0L);
        }
    }

    public void addBalance(UUID playerId, long delta) {
        synchronized (lock) {
            // Adds a signed delta and clamps the result at zero, so a debit larger than the
            // balance empties it instead of going negative. For example, a balance of 5 with a
            // delta of -8 gives 0.
            balances.put(playerId, Math.max(0L, getBalance(playerId) + delta));
            setDirty();
        }
    }

    public boolean tryWithdraw(UUID playerId, long amount) {
        // Zero and negative amounts are refused before taking the lock, so this can never raise a
        // balance.
        if (amount <= 0) return false;
        synchronized (lock) {
            long bal = getBalance(playerId);
            // Unlike addBalance this never overdraws: a balance of 5 and an amount of 8 returns
            // false and leaves the 5 unchanged.
            if (bal < amount) return false;
            balances.put(playerId, bal - amount);
            setDirty();
            return true;
        }
    }

    public boolean tryWithdrawCurrency(UUID playerId, long amount) {
        return tryWithdraw(playerId, amount);
    }

    public int countListings(UUID seller) {
        synchronized (lock) {
            int c = 0;
            for (ListingData l : listings) if (l.seller().equals(seller)) c++;
            return c;
        }
    }

    public Optional<ListingData> findListing(UUID id) {
        synchronized (lock) {
            for (ListingData l : listings) if (l.id().equals(id)) return Optional.of(l);
            return Optional.empty();
        }
    }

    /**
     * Only stores a copy of the stack and does not take it from the seller. The price range, empty
     * stack and currency item are checked outside the lock, and the listing cap is checked inside
     * it.
     */
    public boolean createListing(ServerPlayer seller, ItemStack stackToSell, int price) {
        if (price <= 0 || price > MAX_PRICE) return false;
        if (stackToSell.isEmpty()) return false;

        // disallow selling the currency item
        if (stackToSell.is(getCurrencyItem())) return false;

        synchronized (lock) {
            UUID pid = seller.getUUID();
            // The cap counts the seller's current listings. With the default of 20, the 21st
            // listing is refused until one is sold, removed or expires.
            if (countListings(pid) >= maxListingsPerPlayer) return false;

            ListingData l = new ListingData(
                    UUID.randomUUID(),
                    pid,
                    stackToSell.copy(),
                    price,
                    System.currentTimeMillis()
            );
            listings.add(l);
            setDirty();
            return true;
        }
    }

    /**
     * Moves a listing's stack into its seller's pending queue. A null seller skips the ownership
     * check, while a non-null seller must match the listing's seller or nothing changes.
     */
    public boolean removeListingToPending(UUID seller, UUID listingId, long nowMs) {
        synchronized (lock) {
            Iterator<ListingData> it = listings.iterator();
            while (it.hasNext()) {
                ListingData l = it.next();
                if (!l.id().equals(listingId)) continue;
                if (seller != null && !seller.equals(l.seller())) return false;

                it.remove();
                addPending(l.seller(), l.stack(), nowMs);
                setDirty();
                return true;
            }
            return false;
        }
    }

    /**
     * FAIL covers both a missing listing and a caller who does not own it.
     */
    public enum RemoveOutcome {
        FAIL, RETURNED, PENDING
    }

    public enum RepriceOutcome {
        OK,          // updated
        NOT_FOUND,   // listing no longer exists
        NOT_OWNER,   // listing exists but caller is not owner
        INVALID_PRICE
    }

    /**
     * Atomic reprice:
     * - performs ownership check (re-validated)
     * - updates and marks dirty ONLY if changed
     */
    public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID listingId, int newPrice) {
        // Null arguments are reported as NOT_FOUND rather than INVALID_PRICE, and the price is
        // checked before the lock is taken.
        if (player == null || listingId == null) return RepriceOutcome.NOT_FOUND;
        if (newPrice <= 0 || newPrice > MAX_PRICE) return RepriceOutcome.INVALID_PRICE;

        synchronized (lock) {
            UUID seller = player.getUUID();

            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (!l.id().equals(listingId)) continue;

                if (!seller.equals(l.seller())) return RepriceOutcome.NOT_OWNER;

                // Records are immutable, so a new price means a new ListingData at the same index
                // that keeps id, seller and creation time. The expiry clock is therefore not
                // reset. Setting the current price again returns OK without marking the data
                // dirty.
                if (l.price() != newPrice) {
                    listings.set(i, new ListingData(
                            l.id(), l.seller(), l.stack().copy(), newPrice, l.createdAtMs()
                    ));
                    setDirty();
                }
                return RepriceOutcome.OK;
            }

            return RepriceOutcome.NOT_FOUND;
        }
    }

    /**
     * Atomic remove:
     * - ownership check (re-validated)
     * - try give to seller immediately
     * - if partial/full not returned => push remainder to pending and message
     */
    public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID listingId, long nowMs) {
        synchronized (lock) {
            UUID seller = player.getUUID();

            Iterator<ListingData> it = listings.iterator();
            while (it.hasNext()) {
                ListingData l = it.next();
                if (!l.id().equals(listingId)) continue;

                // A listing owned by someone else is left in place and reported as FAIL.
                if (!seller.equals(l.seller())) return RemoveOutcome.FAIL;

                it.remove();

                ItemStack stack = l.stack().copy();
                // Whatever is left in the stack after insertion is queued as pending with a
                // message. An empty stack means the seller got everything back.
                MarketBoardUtil.insertIntoInventory(player, stack);

                if (!stack.isEmpty()) {
                    addPending(l.seller(), stack, nowMs);
                    pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>())
                            .add("Inventory full: removed item placed in queue.");
                    setDirty();
                    return RemoveOutcome.PENDING;
                }

                setDirty();
                return RemoveOutcome.RETURNED;
            }

            return RemoveOutcome.FAIL;
        }
    }

    /**
     * Atomic buy:
     * - validates inventory space and currency
     * - takes the currency from the buyer and credits the seller's balance
     * - removes listing under lock
     * - delivers item if possible, remainder to pending
     */
    public boolean buyListing(ServerPlayer buyer, UUID listingId) {
        synchronized (lock) {
            int idx = -1;
            ListingData listing = null;
            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (l.id().equals(listingId)) {
                    listing = l;
                    idx = i;
                    break;
                }
            }
            if (listing == null) return false;

            // Self-buy is refused unless the allowSelfBuy setting is on.
            if (!allowSelfBuy && buyer.getUUID().equals(listing.seller())) return false;

            // Pre-validate capacity so purchase doesn't create immediate pending
            ItemStack toGive = listing.stack().copy();
            // Room is checked before any currency is taken, so a buyer with a full inventory is
            // refused with nothing charged and the listing still on the board.
            if (!MarketBoardUtil.canFullyInsertInventory(buyer, toGive)) {
                return false;
            }

            int price = listing.price();
            // The currency is resolved once here, so the check, the charge and the sale message
            // all use the same item even if the setting changes mid-call.
            Item currencyItem = getCurrencyItem();

            // Pre-validate currency
            if (!MarketBoardUtil.hasItem(buyer, currencyItem, price)) {
                return false;
            }

            // Charge currency AFTER capacity validation
            if (!MarketBoardUtil.removeItems(buyer, currencyItem, price)) {
                return false;
            }

            // remove listing
            listings.remove(idx);

            // credit seller
            addBalance(listing.seller(), price);

            String soldMsg = "you sold " + listing.stack().getHoverName().getString()
                    + " for " + price + " " + new ItemStack(currencyItem).getHoverName().getString();
            // The message names the item and the currency, for example "you sold Iron Sword for 12
            // Diamond".
            pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>()).add(soldMsg);

            // give item to buyer (should fully insert because pre-validated)
            MarketBoardUtil.insertIntoInventory(buyer, toGive);

            // Any leftover goes to the buyer's queue. The currency has already been charged and
            // the listing removed, so a false return here means the sale happened but the item was
            // queued.
            if (!toGive.isEmpty()) {
                // Should not happen, but keep safe fallback
                addPending(buyer.getUUID(), toGive, System.currentTimeMillis());
                pendingMessages.computeIfAbsent(buyer.getUUID(), k -> new ArrayList<>())
                        .add("Inventory full: purchased item placed in queue.");
            }

            setDirty();
            return toGive.isEmpty();
        }
    }

    /**
     * Delivers pending data to the player:
     * - messages are delivered
     * - pending items are inserted
     * - if still can't fit, keep in pending + warn
     */
    public void deliverPending(ServerPlayer player, long nowMs) {
        // Messages are sent and cleared even when there are no pending items, and that case
        // returns early.
        synchronized (lock) {
            UUID id = player.getUUID();

            // messages first
            List<String> msgs = pendingMessages.remove(id);
            if (msgs != null) {
                for (String m : msgs) player.sendSystemMessage(Component.literal(m));
                setDirty();
            }

            // items
            List<PendingItemData> pend = pendingReturns.get(id);
            if (pend == null || pend.isEmpty()) return;

            List<PendingItemData> remaining = new ArrayList<>();
            boolean warned = false;

            for (PendingItemData pi : pend) {
                ItemStack stack = pi.stack().copy();
                MarketBoardUtil.insertIntoInventory(player, stack);

                if (!stack.isEmpty()) {
                    // A leftover keeps its original pendingSinceMs, so a failed delivery does not
                    // reset the 21-day deletion clock.
                    remaining.add(new PendingItemData(id, stack.copy(), pi.pendingSinceMs()));
                    warned = true;
                }
            }

            // The old list is replaced rather than edited, and an empty result removes the
            // player's key entirely.
            if (remaining.isEmpty()) pendingReturns.remove(id);
            else pendingReturns.put(id, remaining);

            if (warned) player.sendSystemMessage(Component.literal("Inventory full: some items remain pending."));
            // Reached only when the player had pending items, and it marks the data dirty even if
            // nothing could be inserted.
            setDirty();
        }
    }

    // ===== Expiration =====
    public void pruneExpired(long nowMs) {
        synchronized (lock) {
            Iterator<ListingData> it = listings.iterator();
            while (it.hasNext()) {
                ListingData l = it.next();
                // Listings at least 15 days old (1,296,000,000 ms) are moved to the seller's queue
                // stamped with nowMs. Their pending age is therefore zero and the deletion step
                // below cannot remove them in the same pass.
                if (nowMs - l.createdAtMs() >= SELL_EXPIRE_MS) {
                    it.remove();
                    addPending(l.seller(), l.stack(), nowMs);
                    setDirty();
                }
            }

            boolean removedPending = false;
            Iterator<Map.Entry<UUID, List<PendingItemData>>> mit = pendingReturns.entrySet().iterator();
            while (mit.hasNext()) {
                var e = mit.next();
                List<PendingItemData> list = e.getValue();

                // Queued items at least 21 days past their pendingSinceMs are deleted outright and
                // are not returned to anyone.
                if (list.removeIf(pi -> (nowMs - pi.pendingSinceMs()) >= PENDING_DELETE_MS)) {
                    removedPending = true;
                }
                // An empty list is dropped, and this also counts as a change, so lists emptied
                // elsewhere are cleaned up and saved.
                if (list.isEmpty()) {
                    mit.remove();
                    removedPending = true;
                }
            }
            if (removedPending) setDirty();
        }
    }

    /**
     * Callers must already hold the lock. The stack is copied so later changes to the caller's
     * stack do not reach the queue.
     */
    private void addPending(UUID owner, ItemStack stack, long nowMs) {
        pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
                .add(new PendingItemData(owner, stack.copy(), nowMs));
    }
}
