/*
 * Static client-side cache for the Plus board, where a price is a list of currency parts and the
 * player has a separate balance for each currency. Setters replace whole lists, and lookups scan
 * them in order. The class also turns currency id strings into item stacks and display names, and
 * the regular board's cache uses this too.
 */
package com.example.marketboard.client.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** What the server last sent about the Plus board. */
public final class ClientMarketBoardPlusData {
    /**
     * One part of a price: an amount of one currency, named by its item id string.
     */
    public record PriceEntry(String currencyId, int amount) {}

    public record ListingEntry(UUID id, ItemStack stack, List<PriceEntry> price) {}

    public record MyListingEntry(UUID id, ItemStack stack, List<PriceEntry> price) {}

    public record BalanceEntry(String currencyId, long amount) {}

    private static List<ListingEntry> listings = List.of();
    private static List<MyListingEntry> myListings = List.of();
    private static List<String> allowedCurrencies = List.of();
    private static List<BalanceEntry> balances = List.of();
    private static String lastStatus = "";
    private static boolean lastOk = true;

    private ClientMarketBoardPlusData() {}

    public static List<ListingEntry> getListings() { return listings; }

    public static void setListings(List<ListingEntry> l) { listings = l; }

    public static List<MyListingEntry> getMyListings() { return myListings; }

    public static void setMyListings(List<MyListingEntry> l) { myListings = l; }

    public static List<String> getAllowedCurrencies() { return allowedCurrencies; }

    public static void setAllowedCurrencies(List<String> ids) { allowedCurrencies = ids; }

    public static void setBalances(List<BalanceEntry> b) { balances = b; }

    public static long getBalance(String currencyId) {
        // The first matching entry wins; a currency with no entry reads as 0.
        for (BalanceEntry b : balances) if (b.currencyId().equals(currencyId)) return b.amount();
        return 0L;
    }

    /** The allowed currencies, then any other currency with a balance. */
    public static List<String> getWithdrawCurrencies() {
        List<String> out = new ArrayList<>(allowedCurrencies);
        // Example: allowed [diamond] with balances emerald 5 and gold 0 gives [diamond, emerald].
        // Gold is dropped for its zero balance, and duplicates are skipped.
        for (BalanceEntry b : balances) if (b.amount() > 0 && !out.contains(b.currencyId())) out.add(b.currencyId());
        return out;
    }

    /** One item of the currency, or EMPTY for an unknown id. */
    public static ItemStack getCurrencyStack(String currencyId) {
        Identifier id = Identifier.tryParse(currencyId);
        // tryParse gives null for a malformed id; both that and an id that resolves to air count
        // as unknown.
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    public static String getCurrencyDisplayName(String currencyId) {
        ItemStack s = getCurrencyStack(currencyId);
        // Falls back to the raw id string when no item matches.
        return s.isEmpty() ? currencyId : s.getHoverName().getString();
    }

    public static String getLastStatus() { return lastStatus; }

    public static boolean getLastOk() { return lastOk; }

    public static void setLastStatus(boolean ok, String text) {
        lastOk = ok;
        lastStatus = text;
    }
}
