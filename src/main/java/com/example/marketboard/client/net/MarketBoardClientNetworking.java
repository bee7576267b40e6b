/*
 * Thin senders for the regular board: each method builds one Networking message and sends it to
 * the server without checking its arguments. The shared request, buy and remove messages carry
 * false to select the regular board. Sell, set-price and withdraw use regular-only messages with a
 * single int price or long amount.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.Networking;

import java.util.UUID;

/** Requests the regular board's screens send to the server. */
public final class MarketBoardClientNetworking {
    private MarketBoardClientNetworking() {}

    /**
     * The search text is passed through unchanged.
     */
    public static void requestList(String search) { Networking.sendToServer(new Networking.ListRequest(false, search)); }

    public static void requestMyListings() { Networking.sendToServer(new Networking.MyListingsRequest(false)); }

    public static void requestBalance() { Networking.sendToServer(new Networking.BalanceRequest(false)); }

    public static void requestConfig() { Networking.sendToServer(new Networking.ConfigRequest(false)); }

    public static void buy(UUID id) { Networking.sendToServer(new Networking.Buy(false, id)); }

    public static void remove(UUID id) { Networking.sendToServer(new Networking.Remove(false, id)); }

    public static void sell(int slot, int price) { Networking.sendToServer(new Networking.Sell(slot, price)); }

    public static void setPrice(UUID id, int price) { Networking.sendToServer(new Networking.SetPrice(id, price)); }

    public static void withdraw(long amount) { Networking.sendToServer(new Networking.Withdraw(amount)); }
}
