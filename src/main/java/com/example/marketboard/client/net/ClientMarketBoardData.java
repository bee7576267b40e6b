/*
 * Static client-side cache for the regular board, which the screens read every frame. Each setter
 * replaces a whole value, and lists are kept exactly as the caller passed them.
 */
package com.example.marketboard.client.net;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** What the server last sent about the regular board. */
public final class ClientMarketBoardData {
    public record ListingEntry(UUID id, ItemStack stack, int price) {}

    public record MyListingEntry(UUID id, ItemStack stack, int price) {}

    private static List<ListingEntry> listings = List.of();
    private static List<MyListingEntry> myListings = List.of();
    /**
     * Until the server sends a currency id, prices and balances are shown with diamond as the
     * currency.
     */
    private static String currencyId = "minecraft:diamond";
    private static long balance;
    private static String lastStatus = "";
    /**
     * Starts ok with an empty status, so drawPanel shows no status line before any reply.
     */
    private static boolean lastOk = true;

    private ClientMarketBoardData() {}

    public static List<ListingEntry> getListings() { return listings; }

    public static void setListings(List<ListingEntry> l) { listings = l; }

    public static List<MyListingEntry> getMyListings() { return myListings; }

    public static void setMyListings(List<MyListingEntry> l) { myListings = l; }

    public static void setCurrencyId(String id) { currencyId = id; }

    /**
     * The Plus cache's parser handles the id, so an unparsable or unknown id yields an empty
     * stack.
     */
    public static ItemStack getCurrencyStack() { return ClientMarketBoardPlusData.getCurrencyStack(currencyId); }

    public static long getBalance() { return balance; }

    public static void setBalance(long b) { balance = b; }

    public static String getLastStatus() { return lastStatus; }

    public static boolean getLastOk() { return lastOk; }

    public static void setLastStatus(boolean ok, String text) {
        lastOk = ok;
        lastStatus = text;
    }
}
