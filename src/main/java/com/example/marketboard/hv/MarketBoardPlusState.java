/*
 * Keeps the server's market in the overworld's saved data. That covers listings, per-player
 * balances by currency, items waiting to go back to players, queued chat messages and market
 * settings. On save, the codec flattens the nested maps into lists. On load, fromCodec rebuilds
 * them and normalizes the settings without marking the data dirty. Changes to listings, balances
 * and queues happen under one shared lock and mark the data dirty. Prices pass cleanPrice against
 * the current allowed currencies when a listing is created or repriced. A purchase takes currency
 * items from the buyer's inventory and credits the seller's stored balance. Sale notices and
 * undelivered items wait until deliverPending runs for that player.
 */
package com.example.marketboard.hv;

import com.example.marketboard.hv.MarketBoardState.PendingItemData;
import com.example.marketboard.hv.MarketBoardState.PendingMsgData;
import com.example.marketboard.hv.MarketBoardState.RemoveOutcome;
import com.example.marketboard.hv.MarketBoardState.RepriceOutcome;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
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

/** Market Board +: up to 16 allowed currencies, prices of 1-3 (currency, amount) parts, balances per currency. */
public class MarketBoardPlusState extends SavedData {
    /**
     * Storage key that TYPE uses to find this data in the level's data storage.
     */
    public static final Identifier KEY = Identifier.fromNamespaceAndPath("marketboard", "marketboard_plus_state");

    // Default max listings per player
    public static final int DEFAULT_MAX_LISTINGS_PER_PLAYER = 20;
    /**
     * setMaxListingsPerPlayer and loading both clamp into this range through clampMaxListings.
     */
    public static final int MIN_MAX_LISTINGS_PER_PLAYER = 1;
    public static final int MAX_MAX_LISTINGS_PER_PLAYER = 80;

    // Currencies and prices
    public static final String DEFAULT_CURRENCY = "minecraft:diamond";
    /**
     * Enforced by addAllowedCurrency, which refuses a 17th entry.
     */
    public static final int MAX_ALLOWED_CURRENCIES = 16;
    /**
     * cleanPrice rejects prices with more parts than this.
     */
    public static final int MAX_PRICE_PARTS = 3;
    /**
     * Inclusive upper bound on one part's amount; cleanPrice also rejects amounts of zero or less.
     */
    public static final int MAX_PRICE_AMOUNT = 999_999;

    // ===== Data records =====
    public record PricePart(String currencyId, int amount) {}

    /**
     * createdAtMs is wall-clock milliseconds, and pruneExpired measures listing age from it.
     */
    public record ListingData(UUID id, UUID seller, ItemStack stack, List<PricePart> price, long createdAtMs) {}

    /**
     * Flat row form of one balance entry, used only to save and load the nested balances map.
     */
    public record BalanceData(UUID player, String currencyId, long bal) {}

    // ===== Codecs =====
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * One price part is saved as {currency, amount}, with the currency kept as the id string.
     */
    private static final Codec<PricePart> PART_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("currency").forGetter(PricePart::currencyId),
            Codec.INT.fieldOf("amount").forGetter(PricePart::amount)
    ).apply(inst, PricePart::new));

    /**
     * Saved listings keep their random id, seller, item stack, price parts and creation time.
     */
    private static final Codec<ListingData> LISTING_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("id").forGetter(ListingData::id),
            UUID_CODEC.fieldOf("seller").forGetter(ListingData::seller),
            ItemStack.CODEC.fieldOf("stack").forGetter(ListingData::stack),
            PART_CODEC.listOf().fieldOf("price").forGetter(ListingData::price),
            Codec.LONG.fieldOf("created").forGetter(ListingData::createdAtMs)
    ).apply(inst, ListingData::new));

    /**
     * One row per player and currency; fromCodec feeds the rows back through addBalance.
     */
    private static final Codec<BalanceData> BAL_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("player").forGetter(BalanceData::player),
            Codec.STRING.fieldOf("currency").forGetter(BalanceData::currencyId),
            Codec.LONG.fieldOf("bal").forGetter(BalanceData::bal)
    ).apply(inst, BalanceData::new));

    /**
     * The wait start time is saved as "since", so pruneExpired keeps counting from it across
     * restarts.
     */
    private static final Codec<PendingItemData> PEND_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingItemData::owner),
            ItemStack.CODEC.fieldOf("stack").forGetter(PendingItemData::stack),
            Codec.LONG.fieldOf("since").forGetter(PendingItemData::pendingSinceMs)
    ).apply(inst, PendingItemData::new));

    /**
     * Queued messages are saved as plain strings keyed by their owner.
     */
    private static final Codec<PendingMsgData> MSG_CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_CODEC.fieldOf("owner").forGetter(PendingMsgData::owner),
            Codec.STRING.fieldOf("msg").forGetter(PendingMsgData::msg)
    ).apply(inst, PendingMsgData::new));

    /**
     * Every field is optional with a default, so a save missing a field still loads. For example,
     * a missing allowedCurrencies becomes just the default currency, and a missing sound flag
     * becomes true.
     */
    public static final Codec<MarketBoardPlusState> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            LISTING_CODEC.listOf().optionalFieldOf("listings", List.of()).forGetter(s -> s.listings),
            // balances, pending items and messages -> lists
            BAL_CODEC.listOf().optionalFieldOf("balances", List.of()).forGetter(s -> s.balancesToList()),
            PEND_CODEC.listOf().optionalFieldOf("pending", List.of()).forGetter(s -> s.pendingToList()),
            MSG_CODEC.listOf().optionalFieldOf("msgs", List.of()).forGetter(s -> s.msgsToList()),
            Codec.BOOL.optionalFieldOf("allowSelfBuy", false).forGetter(s -> s.allowSelfBuy),
            Codec.INT.optionalFieldOf("maxListingsPerPlayer", DEFAULT_MAX_LISTINGS_PER_PLAYER).forGetter(s -> s.maxListingsPerPlayer),
            Codec.STRING.listOf().optionalFieldOf("allowedCurrencies", List.of(DEFAULT_CURRENCY)).forGetter(s -> s.allowedCurrencies),
            Codec.BOOL.optionalFieldOf("blockSoundEnabled", true).forGetter(s -> s.blockSoundEnabled)
    ).apply(inst, MarketBoardPlusState::fromCodec));

    // --- SavedDataType ---
    public static final SavedDataType<MarketBoardPlusState> TYPE =
            new SavedDataType<>(KEY, MarketBoardPlusState::new, CODEC, DataFixTypes.LEVEL);

    // ===== Runtime data =====
    private final List<ListingData> listings = new ArrayList<>();
    /**
     * Player to currency id to amount. addBalance removes entries that reach zero, so any stored
     * amount is positive and no player maps to an empty map.
     */
    private final Map<UUID, Map<String, Long>> balances = new HashMap<>();
    /**
     * Items owed to a player that did not fit in their inventory or came from expired listings.
     */
    private final Map<UUID, List<PendingItemData>> pendingReturns = new HashMap<>();
    /**
     * Text queued per player and sent, then cleared, by deliverPending.
     */
    private final Map<UUID, List<String>> pendingMessages = new HashMap<>();

    /**
     * Guards listings, balances and both queues. Methods call each other while holding it; for
     * example, tryWithdrawCurrency calls getBalance and addBalance. This works because Java
     * monitors are reentrant.
     */
    private final Object lock = new Object();

    private boolean allowSelfBuy = false;
    /**
     * Always kept within MIN_MAX..MAX_MAX_LISTINGS_PER_PLAYER by clampMaxListings.
     */
    private int maxListingsPerPlayer = DEFAULT_MAX_LISTINGS_PER_PLAYER;

    // allowed currency item ids (namespace:path), never empty
    private final List<String> allowedCurrencies = new ArrayList<>(List.of(DEFAULT_CURRENCY));

    // block sound toggle
    private boolean blockSoundEnabled = true;

    // ===== helpers =====
    private static MarketBoardPlusState fromCodec(
            List<ListingData> listings,
            List<BalanceData> balances,
            List<PendingItemData> pending,
            List<PendingMsgData> msgs,
            boolean allowSelfBuy,
            int maxListingsPerPlayer,
            List<String> allowedCurrencies,
            boolean blockSoundEnabled
    ) {
        // Starts from a default instance and fills it, so the runtime maps are rebuilt from the
        // flat saved lists.
        MarketBoardPlusState s = new MarketBoardPlusState();
        s.listings.addAll(listings);
        // Going through addBalance sums duplicate rows and drops totals that are not positive.
        // Rows of 5 and 3 for the same player and currency load as 8.
        for (BalanceData b : balances) s.addBalance(b.player(), b.currencyId(), b.bal());
        // The owner stored in each row becomes the map key again.
        for (PendingItemData p : pending) s.pendingReturns.computeIfAbsent(p.owner(), k -> new ArrayList<>()).add(p);
        for (PendingMsgData m : msgs) s.pendingMessages.computeIfAbsent(m.owner(), k -> new ArrayList<>()).add(m.msg());
        s.allowSelfBuy = allowSelfBuy;
        // A saved 0 loads as 1, and a saved 200 loads as 80.
        s.maxListingsPerPlayer = clampMaxListings(maxListingsPerPlayer);

        // keep only known items, no duplicates, at most 16; none left -> default
        s.allowedCurrencies.clear();
        // addAllowedCurrency drops ids of unknown items or air, drops duplicates after
        // normalizing, and stops at 16.
        for (String c : allowedCurrencies) s.addAllowedCurrency(c);
        if (s.allowedCurrencies.isEmpty()) s.allowedCurrencies.add(DEFAULT_CURRENCY);
        s.blockSoundEnabled = blockSoundEnabled;

        // The add methods above call setDirty, so this clears the flag to avoid a rewrite caused
        // only by loading.
        s.setDirty(false); // don't dirty on load+normalize
        return s;
    }

    private static int clampMaxListings(int v) {
        // For example, 0 becomes 1, 50 stays 50, and 120 becomes 80.
        return Math.max(MIN_MAX_LISTINGS_PER_PLAYER, Math.min(MAX_MAX_LISTINGS_PER_PLAYER, v));
    }

    /** "namespace:path" for an id ("diamond" -> "minecraft:diamond"), or null if it cannot be parsed. */
    private static String normalizeId(String idStr) {
        // Identifier.tryParse treats a bare path as the minecraft namespace, so the trimmed "
        // diamond " becomes "minecraft:diamond".
        Identifier id = idStr == null ? null : Identifier.tryParse(idStr.trim());
        return id == null ? null : id.toString();
    }

    /** The item of a currency id, or null when unknown or air. */
    private static Item currencyItem(String idStr) {
        try {
            // A null id is parsed as an empty string instead of being dereferenced.
            Identifier id = Identifier.tryParse(idStr == null ? "" : idStr.trim());
            // An id missing from the item registry is rejected before getValue is called.
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return null;

            Item it = BuiltInRegistries.ITEM.getValue(id);
            // Air is refused, so an empty-looking item can never be a currency.
            return (it == null || it == Items.AIR) ? null : it;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ===== Settings =====
    public boolean isSelfBuyAllowed() { return allowSelfBuy; }
    /**
     * The settings setters mark the data dirty but do not take the lock.
     */
    public void setSelfBuyAllowed(boolean allow) { allowSelfBuy = allow; setDirty(); }

    public int getMaxListingsPerPlayer() { return maxListingsPerPlayer; }
    public void setMaxListingsPerPlayer(int v) { maxListingsPerPlayer = clampMaxListings(v); setDirty(); }

    public boolean isBlockSoundEnabled() { return blockSoundEnabled; }
    public void setBlockSoundEnabled(boolean v) { blockSoundEnabled = v; setDirty(); }

    // ===== Allowed currencies =====
    public List<String> getAllowedCurrencyIds() {
        // Returns an immutable snapshot, so callers cannot change the allowed list.
        return List.copyOf(allowedCurrencies);
    }

    public boolean isAllowedCurrency(String idStr) {
        // Normalizing first lets "diamond" match the stored "minecraft:diamond".
        String id = normalizeId(idStr);
        return id != null && allowedCurrencies.contains(id);
    }

    /** false on an unknown item (or air), a duplicate, or when 16 are already allowed. */
    public boolean addAllowedCurrency(String idStr) {
        // The registry check runs first. Once it passes the id has parsed, so normalizeId below
        // does not return null.
        if (currencyItem(idStr) == null) return false;
        String id = normalizeId(idStr);
        // The comparison uses the normalized id, so "emerald" and "minecraft:emerald" count as the
        // same entry.
        if (allowedCurrencies.contains(id) || allowedCurrencies.size() >= MAX_ALLOWED_CURRENCIES) return false;

        allowedCurrencies.add(id);
        setDirty();
        return true;
    }

    /** Removing the last currency brings back the default one. */
    public boolean removeAllowedCurrency(String idStr) {
        // Unknown or unparseable ids return false without marking the data dirty.
        if (!allowedCurrencies.remove(normalizeId(idStr))) return false;
        // Refilling with the default keeps the list non-empty, which cleanPrice relies on so that
        // some price can be valid.
        if (allowedCurrencies.isEmpty()) allowedCurrencies.add(DEFAULT_CURRENCY);
        setDirty();
        return true;
    }

    public void clearAllowedCurrencies() {
        allowedCurrencies.clear();
        allowedCurrencies.add(DEFAULT_CURRENCY);
        setDirty();
    }

    // ===== Prices =====
    /**
     * Normalized copy of a price, or null unless it has 1-3 parts, each in a distinct allowed
     * currency with an amount of 1..999,999.
     */
    private List<PricePart> cleanPrice(List<PricePart> price) {
        // Limits the part count before any part is looked at: 0 parts or 4 parts give null.
        if (price == null || price.isEmpty() || price.size() > MAX_PRICE_PARTS) return null;

        List<PricePart> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (PricePart p : price) {
            // A null part or an amount outside 1..999,999 rejects the whole price.
            if (p == null || p.amount() <= 0 || p.amount() > MAX_PRICE_AMOUNT) return null;
            String id = normalizeId(p.currencyId());
            // seen.add returns false on a repeat, so [diamond 3, minecraft:diamond 2] is rejected
            // because both parts normalize to the same id.
            if (id == null || !allowedCurrencies.contains(id) || !seen.add(id)) return null;
            out.add(new PricePart(id, p.amount()));
        }
        // Returns an immutable list of normalized parts, so the equality test in the reprice
        // method compares like with like.
        return List.copyOf(out);
    }

    public boolean validPrice(List<PricePart> price) {
        return cleanPrice(price) != null;
    }

    /** e.g. "3 Diamond + 2 Emerald" */
    private static String priceText(List<PricePart> price) {
        // A currency that is no longer a known item is shown by its raw id instead of an item
        // name.
        return price.stream().map(p -> {
            Item it = currencyItem(p.currencyId());
            return p.amount() + " " + (it == null ? p.currencyId() : new ItemStack(it).getHoverName().getString());
        }).collect(Collectors.joining(" + "));
    }

    // ===== Codec list adapters =====
    private List<BalanceData> balancesToList() {
        // Flattens player to currency to amount into one row per pair for the codec.
        List<BalanceData> out = new ArrayList<>();
        for (var e : balances.entrySet()) {
            for (var c : e.getValue().entrySet()) out.add(new BalanceData(e.getKey(), c.getKey(), c.getValue()));
        }
        return out;
    }

    private List<PendingItemData> pendingToList() {
        List<PendingItemData> out = new ArrayList<>();
        for (var e : pendingReturns.entrySet()) {
            // The owner comes from the map key, so each saved row matches the list it was stored
            // under.
            for (PendingItemData p : e.getValue()) out.add(new PendingItemData(e.getKey(), p.stack(), p.pendingSinceMs()));
        }
        return out;
    }

    private List<PendingMsgData> msgsToList() {
        List<PendingMsgData> out = new ArrayList<>();
        for (var e : pendingMessages.entrySet()) {
            // Each queued message becomes its own row, keeping its place in the owner's list.
            for (String m : e.getValue()) out.add(new PendingMsgData(e.getKey(), m));
        }
        return out;
    }

    // ===== Accessor =====
    public static MarketBoardPlusState get(ServerLevel level) {
        // Creates a fresh state through TYPE's constructor when the level has none saved.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static MarketBoardPlusState getAnyOverworld(MinecraftServer server) {
        // Always resolves through the overworld, so every dimension shares one market.
        return get(server.overworld());
    }

    // ===== Listing / Balance =====
    public List<ListingData> getListingsSnapshot() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate it outside the lock while listings change.
            return new ArrayList<>(listings);
        }
    }

    public List<ListingData> getListingsFor(UUID seller) {
        synchronized (lock) {
            return listings.stream().filter(l -> l.seller().equals(seller)).collect(Collectors.toList());
        }
    }

    public long getBalance(UUID playerId, String currencyId) {
        synchronized (lock) {
            // Returns 0 for a player or currency with no entry.
            return balances.getOrDefault(playerId, Map.of()).getOrDefault(currencyId, 0L);
        }
    }

    /** Every currency this player has a balance in, sorted by id. */
    public Map<String, Long> getBalances(UUID playerId) {
        synchronized (lock) {
            // The TreeMap copy sorts entries by currency id and is detached from the live map.
            return new TreeMap<>(balances.getOrDefault(playerId, Map.of()));
        }
    }

    public void addBalance(UUID playerId, String currencyId, long delta) {
        // A null currency is ignored, so no null key enters the map.
        if (currencyId == null) return;
        synchronized (lock) {
            // The result is floored at zero: a balance of 5 with delta -8 becomes 0, and the entry
            // is then removed.
            long bal = Math.max(0L, getBalance(playerId, currencyId) + delta);
            Map<String, Long> m = balances.computeIfAbsent(playerId, k -> new HashMap<>());
            if (bal > 0L) m.put(currencyId, bal);
            else m.remove(currencyId);
            // Drops a player whose last currency reached zero, so empty inner maps are never
            // saved.
            if (m.isEmpty()) balances.remove(playerId);
            setDirty();
        }
    }

    public boolean tryWithdrawCurrency(UUID playerId, String currencyId, long amount) {
        // Zero or negative amounts fail, so this cannot be used to add currency.
        if (amount <= 0) return false;
        synchronized (lock) {
            // The check and the debit happen under the same lock, so two withdrawals cannot both
            // pass against one balance.
            if (getBalance(playerId, currencyId) < amount) return false;
            addBalance(playerId, currencyId, -amount);
            return true;
        }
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

    public boolean createListing(ServerPlayer seller, ItemStack stackToSell, List<PricePart> price) {
        List<PricePart> clean = cleanPrice(price);
        // The price is cleaned outside the lock. The stored price is the normalized copy, not the
        // caller's list.
        if (clean == null || stackToSell.isEmpty()) return false;

        // disallow selling an allowed currency item
        if (isAllowedCurrency(String.valueOf(BuiltInRegistries.ITEM.getKey(stackToSell.getItem())))) return false;

        synchronized (lock) {
            UUID pid = seller.getUUID();
            // countListings takes the lock again here, so the count and the add below are one
            // step.
            if (countListings(pid) >= maxListingsPerPlayer) return false;

            // Stores a copy of the stack with a random id and the current wall-clock time, which
            // starts its expiry.
            listings.add(new ListingData(UUID.randomUUID(), pid, stackToSell.copy(), clean, System.currentTimeMillis()));
            setDirty();
            return true;
        }
    }

    /** Atomic reprice (owner only); marks dirty only if the price changed. */
    public RepriceOutcome tryUpdateListingPriceAtomic(ServerPlayer player, UUID listingId, List<PricePart> newPrice) {
        // Null arguments are reported as NOT_FOUND before the price is checked.
        if (player == null || listingId == null) return RepriceOutcome.NOT_FOUND;
        List<PricePart> clean = cleanPrice(newPrice);
        if (clean == null) return RepriceOutcome.INVALID_PRICE;

        synchronized (lock) {
            UUID seller = player.getUUID();

            for (int i = 0; i < listings.size(); i++) {
                ListingData l = listings.get(i);
                if (!l.id().equals(listingId)) continue;

                // A listing found under another seller's id stops the search with NOT_OWNER.
                if (!seller.equals(l.seller())) return RepriceOutcome.NOT_OWNER;

                // Parts compare by currency and amount in order; an identical price returns OK
                // without marking dirty.
                if (!l.price().equals(clean)) {
                    // The listing is replaced in place, keeping its position, id, seller and
                    // creation time.
                    listings.set(i, new ListingData(l.id(), l.seller(), l.stack().copy(), clean, l.createdAtMs()));
                    setDirty();
                }
                return RepriceOutcome.OK;
            }

            return RepriceOutcome.NOT_FOUND;
        }
    }

    /** Atomic remove (owner only): the item goes back to the seller, any remainder to pending with a message. */
    public RemoveOutcome removeListingToPlayerOrPending(ServerPlayer player, UUID listingId, long nowMs) {
        synchronized (lock) {
            ListingData l = findListing(listingId).orElse(null);
            // A missing listing and a listing owned by someone else both give FAIL.
            if (l == null || !player.getUUID().equals(l.seller())) return RemoveOutcome.FAIL;
            // The listing is removed before the item is handed back, so it cannot be bought while
            // being returned.
            listings.remove(l);
            setDirty();

            ItemStack stack = l.stack().copy();
            MarketBoardUtil.insertIntoInventory(player, stack);
            // The copied stack is empty when the item fully fits; anything left is queued below.
            if (stack.isEmpty()) return RemoveOutcome.RETURNED;

            // The leftover starts its wait at nowMs, which pruneExpired later compares against
            // PENDING_DELETE_MS.
            addPending(l.seller(), stack, nowMs);
            pendingMessages.computeIfAbsent(l.seller(), k -> new ArrayList<>()).add("Inventory full: removed item placed in queue.");
            return RemoveOutcome.PENDING;
        }
    }

    /**
     * Atomic buy:
     * - validates inventory space and EVERY price part before taking anything
     * - takes each part from the buyer and credits the seller's balance per currency
     * - removes listing under lock
     * - delivers item if possible, remainder to pending
     */
    public boolean buyListing(ServerPlayer buyer, UUID listingId) {
        synchronized (lock) {
            ListingData listing = findListing(listingId).orElse(null);
            // A missing listing, for example one already bought or removed, returns false before
            // anything is checked.
            if (listing == null) return false;
            // Buying one's own listing is refused unless the allowSelfBuy setting is on.
            if (!allowSelfBuy && buyer.getUUID().equals(listing.seller())) return false;

            // Pre-validate capacity so purchase doesn't create immediate pending
            ItemStack toGive = listing.stack().copy();
            // Checks room for the whole stack before any currency is taken.
            if (!MarketBoardUtil.canFullyInsertInventory(buyer, toGive)) return false;

            // Pre-validate every part
            List<Item> items = new ArrayList<>();
            // Each part needs a known currency item and enough of it in the buyer's inventory.
            // Failing either returns false with nothing taken.
            for (PricePart p : listing.price()) {
                Item it = currencyItem(p.currencyId());
                if (it == null || !MarketBoardUtil.hasItem(buyer, it, p.amount())) return false;
                // items lines up with listing.price() by index, so the loop below can pair each
                // item with its amount.
                items.add(it);
            }

            // Charge every part AFTER all validation
            for (int i = 0; i < items.size(); i++) {
                // The items are removed from the buyer's inventory in price order, one part at a
                // time.
                if (!MarketBoardUtil.removeItems(buyer, items.get(i), listing.price().get(i).amount())) return false;
            }

            // remove listing, credit seller per currency
            listings.remove(listing);
            // The seller is paid into the stored balance for each currency, not into their
            // inventory.
            for (PricePart p : listing.price()) addBalance(listing.seller(), p.currencyId(), p.amount());
            // For example: "you sold Iron Sword for 3 Diamond + 2 Emerald". The notice reaches the
            // seller through deliverPending.
            String soldMsg = "you sold " + listing.stack().getHoverName().getString() + " for " + priceText(listing.price());
            pendingMessages.computeIfAbsent(listing.seller(), k -> new ArrayList<>()).add(soldMsg);

            // give item to buyer (should fully insert because pre-validated)
            MarketBoardUtil.insertIntoInventory(buyer, toGive);

            // Whatever did not fit is queued for the buyer with a note instead of being lost.
            if (!toGive.isEmpty()) {
                // Should not happen, but keep safe fallback
                addPending(buyer.getUUID(), toGive, System.currentTimeMillis());
                pendingMessages.computeIfAbsent(buyer.getUUID(), k -> new ArrayList<>()).add("Inventory full: purchased item placed in queue.");
            }

            setDirty();
            // Returns true only when the whole item reached the buyer's inventory.
            return toGive.isEmpty();
        }
    }

    /** Delivers queued messages, then queued items; what still does not fit stays queued (with a warning). */
    public void deliverPending(ServerPlayer player, long nowMs) {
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
            // A player with no queued items returns here, after any messages were sent.
            if (pend == null || pend.isEmpty()) return;

            List<PendingItemData> remaining = new ArrayList<>();
            for (PendingItemData pi : pend) {
                ItemStack stack = pi.stack().copy();
                // Items are inserted in queue order; for each, the copy ends up holding whatever
                // did not fit.
                MarketBoardUtil.insertIntoInventory(player, stack);
                // The original wait start is kept, so retrying delivery does not reset the item's
                // expiry.
                if (!stack.isEmpty()) remaining.add(new PendingItemData(id, stack, pi.pendingSinceMs()));
            }

            // Removes the entry once everything was delivered, so no empty list is saved.
            if (remaining.isEmpty()) pendingReturns.remove(id);
            else pendingReturns.put(id, remaining);
            if (!remaining.isEmpty()) player.sendSystemMessage(Component.literal("Inventory full: some items remain pending."));
            setDirty();
        }
    }

    // ===== Expiration =====
    public void pruneExpired(long nowMs) {
        synchronized (lock) {
            Iterator<ListingData> it = listings.iterator();
            while (it.hasNext()) {
                ListingData l = it.next();
                // Listings at least SELL_EXPIRE_MS old are taken down.
                if (nowMs - l.createdAtMs() >= MarketBoardState.SELL_EXPIRE_MS) {
                    it.remove();
                    // The item goes to its seller's queue with nowMs as its wait start. It is not
                    // lost, and its pending clock starts fresh.
                    addPending(l.seller(), l.stack(), nowMs);
                    setDirty();
                }
            }

            boolean removedPending = false;
            for (List<PendingItemData> list : pendingReturns.values()) {
                // Queued items waiting at least PENDING_DELETE_MS are deleted, and the flag
                // records whether any were.
                removedPending |= list.removeIf(pi -> nowMs - pi.pendingSinceMs() >= MarketBoardState.PENDING_DELETE_MS);
            }
            // Players left with empty lists are dropped as well, which also counts as a change.
            removedPending |= pendingReturns.values().removeIf(List::isEmpty);
            if (removedPending) setDirty();
        }
    }

    /**
     * Stores a copy of the stack. It does not mark the data dirty itself; every caller does so.
     */
    private void addPending(UUID owner, ItemStack stack, long nowMs) {
        pendingReturns.computeIfAbsent(owner, k -> new ArrayList<>())
                .add(new PendingItemData(owner, stack.copy(), nowMs));
    }
}
