/*
 * Thin senders for the Plus board: the request, buy and remove messages are the same types the
 * regular board uses, with true selecting Plus. Selling and re-pricing send a list of currency
 * parts in Plus-only messages, and a withdrawal names the currency it draws from.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.client.net.ClientMarketBoardPlusData.PriceEntry;
import com.example.marketboard.net.Networking;

import java.util.List;
import java.util.UUID;

/** Requests the Plus board's screens send to the server. */
public final class MarketBoardPlusClientNetworking {
    private MarketBoardPlusClientNetworking() {}

    public static void requestList(String search) { Networking.sendToServer(new Networking.ListRequest(true, search)); }

    public static void requestMyListings() { Networking.sendToServer(new Networking.MyListingsRequest(true)); }

    public static void requestBalances() { Networking.sendToServer(new Networking.BalanceRequest(true)); }

    public static void requestConfig() { Networking.sendToServer(new Networking.ConfigRequest(true)); }

    public static void buy(UUID id) { Networking.sendToServer(new Networking.Buy(true, id)); }

    public static void remove(UUID id) { Networking.sendToServer(new Networking.Remove(true, id)); }

    /**
     * Both Plus price screens pass the list from PriceRows.read, which holds only nonzero amounts
     * and at least one part.
     */
    public static void sell(int slot, List<PriceEntry> price) { Networking.sendToServer(new Networking.PlusSell(slot, price)); }

    public static void setPrice(UUID id, List<PriceEntry> price) { Networking.sendToServer(new Networking.PlusSetPrice(id, price)); }

    public static void withdraw(String currencyId, long amount) { Networking.sendToServer(new Networking.PlusWithdraw(currencyId, amount)); }
}
