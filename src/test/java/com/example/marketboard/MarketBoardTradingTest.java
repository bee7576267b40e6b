/*
 * Tests the single-currency Market Board in three ways: through the launcher's typed lines,
 * through MarketBoardClientNetworking calls whose answer is read from ClientMarketBoardData's last
 * status, and through MarketBoardState directly. Before each test a new launcher starts in its own
 * temp directory. bob logs in, then alice logs in as op and places the board, so alice is the
 * acting player. The list() helper puts a listing straight into the state, skipping the screens.
 * Buy and withdraw checks compare inventories, stored balances and status text. Expiry and
 * delivery take explicit millisecond times, so tests can step past the limits exactly.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.client.net.ClientMarketBoardData;
import com.example.marketboard.client.net.MarketBoardClientNetworking;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import host.Launcher;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Market Board trading through the host launcher's typed lines, then the state's rules. */
class MarketBoardTradingTest {
    /**
     * JUnit gives each test a new directory, so world files never carry over between tests.
     */
    @TempDir Path dir;
    Launcher l;
    MarketBoardState st;

    @BeforeEach
    void start() throws Exception {
        l = Launcher.start(dir);
        // alice logs in last and so acts for the typed lines and client calls that follow; bob has
        // no op.
        r("login bob", "login alice op", "give marketboard:market_board", "place marketboard:market_board 0 64 0 north");
        st = MarketBoardState.getAnyOverworld(l.server());
    }

    private String r(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String s : lines) b.append(l.run(s));
        return b.toString();
    }

    private ServerPlayer p(String who) { return l.player(who); }

    private int n(String who, Item item) { return MarketBoardUtil.countItem(p(who), item); }

    /**
     * Returns the id of the last entry in the snapshot, which relies on a new listing appearing at
     * the end.
     */
    private UUID list(String who, Item item, int count, int price) {
        assertTrue(st.createListing(p(who), new ItemStack(item, count), price));
        List<MarketBoardState.ListingData> ls = st.getListingsSnapshot();
        return ls.get(ls.size() - 1).id();
    }

    private String sell(int col, String price) {
        // col picks a slot 18 units apart: 0 at x 130, 1 at 148, 2 at 166. In
        // sellRulesPriceCurrencyAndLimit these are dirt, diamond and gold, in the order they were
        // given.
        return r("use 0 64 0", "click 135 185", "click " + (130 + 18 * col) + " 147", "click 130 200", "type " + price, "click 135 172", "screen");
    }

    private static String status() { return ClientMarketBoardData.getLastStatus(); }

    private static boolean before(String s, String a, String b) {
        int i = s.indexOf(a);
        // True only when a occurs before the first b. A missing b gives -1, so the result is
        // false.
        return i >= 0 && i < s.indexOf(b);
    }

    @Test
    void sellThroughScreens() {
        r("give minecraft:dirt 5");
        // All five dirt are taken into the listing, leaving none.
        assertTrue(sell(0, "7").contains("Listed Dirt x5."));
        List<MarketBoardState.ListingData> ls = st.getListingsFor(p("alice").getUUID());
        assertEquals(1, ls.size());
        assertEquals(7, ls.get(0).price());
        assertTrue(ls.get(0).stack().is(Items.DIRT) && ls.get(0).stack().getCount() == 5);
        assertEquals(0, n("alice", Items.DIRT));
    }

    @Test
    void browseSearchSortAndBuy() throws Exception {
        UUID dirt = list("bob", Items.DIRT, 5, 4);
        // The pause gives gold a later creation time than dirt, so any time-based order between
        // them is strict.
        Thread.sleep(5);
        UUID gold = list("bob", Items.GOLD_INGOT, 1, 3);
        assertTrue(before(r("give minecraft:diamond 10", "use 0 64 0", "click 205 185", "screen"), "\"Gold Ingot x1\"", "\"Dirt x5\""));
        assertTrue(before(r("click 305 55", "screen"), "\"Dirt x5\"", "\"Gold Ingot x1\""));
        // Typing "gol" into the search filters the view down to the gold listing.
        String s = r("click 125 55", "type gol", "screen");
        assertTrue(s.contains("\"Gold Ingot x1\"") && !s.contains("\"Dirt x5\""));
        // Buying gold at 3 takes alice from 10 diamonds to 7 and credits bob's stored balance with
        // 3; dirt stays listed.
        r("click 150 80", "click 125 215");
        assertEquals(7, n("alice", Items.DIAMOND));
        assertEquals(1, n("alice", Items.GOLD_INGOT));
        assertEquals(3, st.getBalance(p("bob").getUUID()));
        assertTrue(st.findListing(gold).isEmpty() && st.findListing(dirt).isPresent());
        // Time 0 lies before any expiry, so this only hands over queued items and notices, here
        // the sale message.
        st.deliverPending(p("bob"), 0);
        assertTrue(p("bob").chatLog.contains("you sold Gold Ingot for 3 Diamond"));
    }

    @Test
    void myListingsPriceAndWithdraw() {
        UUID id = list("alice", Items.DIRT, 5, 4);
        // Backspace clears the one-digit price 4 before 9 is typed.
        r("use 0 64 0", "click 135 163", "click 150 80", "click 205 207", "key backspace", "type 9", "click 135 172");
        assertEquals(9, st.findListing(id).get().price());
        r("click 150 80", "click 135 207");
        assertTrue(st.findListing(id).isEmpty());
        assertEquals(5, n("alice", Items.DIRT));
    }

    @Test
    void withdrawBalanceFromManage() {
        // Stored 5; withdrawing 3 leaves 2 stored and puts 3 in the inventory.
        st.addBalance(p("alice").getUUID(), 5);
        String s = r("use 0 64 0", "click 135 131", "key backspace", "type 3", "click 200 131", "screen");
        assertTrue(s.contains("Withdrew 3 Diamond.") && s.contains("Stored: 2 Diamond"));
        assertEquals(3, n("alice", Items.DIAMOND));
        assertEquals(2, st.getBalance(p("alice").getUUID()));
    }

    @Test
    void loginDeliversQueuedMessagesAndItems() {
        r("give minecraft:diamond 10");
        UUID dirt = list("bob", Items.DIRT, 5, 4);
        list("bob", Items.GOLD_INGOT, 1, 3);
        assertTrue(st.buyListing(p("alice"), dirt));
        // Pruning at now plus the sell limit expires the remaining gold listing. After "restart",
        // bob gets the queued sale note and the returned gold when he logs in.
        st.pruneExpired(System.currentTimeMillis() + MarketBoardState.SELL_EXPIRE_MS);
        assertTrue(st.getListingsSnapshot().isEmpty());
        r("restart");
        assertTrue(p("bob").chatLog.contains("you sold Dirt for 4 Diamond"));
        assertEquals(1, n("bob", Items.GOLD_INGOT));
    }

    @Test
    void commandsNeedOp2() {
        // For bob each command is refused and the defaults hold: self-buy off, limit 20, diamond,
        // sound on.
        String[] cmds = {"/marketboard selfbuy true", "/marketboard sales limit_per_player 5", "/marketboard currency minecraft:emerald", "/marketboard sound false"};
        r("login bob");
        for (String c : cmds) assertTrue(r(c).contains("Permission required (OP2+)."), c);
        assertFalse(st.isSelfBuyAllowed());
        assertEquals(20, st.getMaxListingsPerPlayer());
        assertEquals(Items.DIAMOND, st.getCurrencyItem());
        assertTrue(st.isBlockSoundEnabled());
        r("login alice");
        for (String c : cmds) assertFalse(r(c).contains("Permission"), c);
        assertTrue(st.isSelfBuyAllowed());
        assertEquals(5, st.getMaxListingsPerPlayer());
        assertFalse(st.isBlockSoundEnabled());
        // After the switch to emerald, emerald becomes the unsellable item and diamond can be
        // listed.
        assertFalse(st.createListing(p("alice"), new ItemStack(Items.EMERALD), 1));
        assertTrue(st.createListing(p("alice"), new ItemStack(Items.DIAMOND), 1));
    }

    @Test
    void currencyReachesOpenScreen() {
        // The currency change reaches the already-open screen and the client's currency stack
        // without reopening it.
        assertTrue(r("use 0 64 0", "screen").contains("Stored: 0 Diamond"));
        assertTrue(r("/marketboard currency minecraft:emerald", "screen").contains("Stored: 0 Emerald"));
        assertTrue(ClientMarketBoardData.getCurrencyStack().is(Items.EMERALD));
    }

    @Test
    void sellRulesPriceCurrencyAndLimit() {
        r("give minecraft:dirt 5", "give minecraft:diamond 3", "give minecraft:gold_ingot");
        // 0 is refused, 999999 is accepted below, and 1_000_000 is refused, so prices run from 1
        // to 999999.
        assertTrue(sell(0, "0").contains("Price must be 1 to 999999."));
        assertTrue(sell(1, "2").contains("You cannot sell the currency item."));
        assertEquals(5, n("alice", Items.DIRT));
        assertEquals(3, n("alice", Items.DIAMOND));
        assertFalse(st.createListing(p("alice"), new ItemStack(Items.IRON_INGOT), 1_000_000));
        // With a limit of 1, the second listing is refused and the gold stays in the inventory.
        r("/marketboard sales limit_per_player 1");
        assertTrue(sell(0, "999999").contains("Listed Dirt x5."));
        assertTrue(sell(2, "3").contains("Listing limit reached (1)."));
        assertEquals(1, n("alice", Items.GOLD_INGOT));
        assertEquals(1, st.getListingsSnapshot().size());
    }

    @Test
    void selfBuyAndFundsRules() {
        UUID me = p("alice").getUUID();
        r("give minecraft:diamond 5");
        UUID own = list("alice", Items.DIRT, 5, 2), gold = list("bob", Items.GOLD_INGOT, 1, 9);
        MarketBoardClientNetworking.buy(own);
        assertEquals("You cannot buy your own listing.", status());
        // Gold costs 9 and alice holds 5, so nothing is taken and both listings remain.
        MarketBoardClientNetworking.buy(gold);
        assertEquals("Not enough currency.", status());
        assertEquals(5, n("alice", Items.DIAMOND));
        assertEquals(2, st.getListingsSnapshot().size());
        st.addBalance(me, 2);
        // The refusal quotes the stored amount, 2, and the balance is unchanged.
        MarketBoardClientNetworking.withdraw(3);
        assertEquals("Not enough stored (2).", status());
        assertEquals(2, st.getBalance(me));
        r("/marketboard selfbuy true");
        // With self-buy on, alice pays 2 of her 5 diamonds (leaving 3) and, as the seller, her
        // stored balance goes from 2 to 4.
        MarketBoardClientNetworking.buy(own);
        assertEquals(3, n("alice", Items.DIAMOND));
        assertEquals(5, n("alice", Items.DIRT));
        assertEquals(4, st.getBalance(me));
    }

    @Test
    void inventoryRoomRules() {
        // 2240 dirt is 35 stacks of 64; the full diamond stack makes 36. The test expects no room
        // left.
        r("give minecraft:diamond 64", "give minecraft:dirt 2240");
        UUID own = list("alice", Items.GOLD_INGOT, 1, 1), iron = list("bob", Items.IRON_INGOT, 1, 1);
        st.addBalance(p("alice").getUUID(), 5);
        // Even a 1-diamond purchase fails: the listing stays and all 64 diamonds are kept.
        MarketBoardClientNetworking.buy(iron);
        assertEquals("Not enough inventory space.", status());
        assertTrue(st.findListing(iron).isPresent());
        assertEquals(64, n("alice", Items.DIAMOND));
        // The diamond stack is already at 64, so one more cannot fit and the stored 5 stays.
        MarketBoardClientNetworking.withdraw(1);
        assertEquals("Not enough inventory space.", status());
        assertEquals(5, st.getBalance(p("alice").getUUID()));
        // Removing one's own listing still succeeds when full: the gold is queued instead of lost.
        MarketBoardClientNetworking.remove(own);
        assertEquals("Inventory full: item queued.", status());
        assertTrue(st.findListing(own).isEmpty());
        st.deliverPending(p("alice"), 0);
        assertTrue(p("alice").chatLog.contains("Inventory full: some items remain pending."));
        // Clearing slot 1 makes room, so the next delivery hands over the queued gold.
        p("alice").getInventory().setItem(1, ItemStack.EMPTY);
        st.deliverPending(p("alice"), 0);
        assertEquals(1, n("alice", Items.GOLD_INGOT));
    }

    @Test
    void ownershipOnRemoveAndPrice() {
        UUID id = list("bob", Items.GOLD_INGOT, 1, 4);
        // alice cannot remove bob's listing. The reprice checks below refuse 0 and 1_000_000,
        // report an unknown id as NOT_FOUND, and leave the price at 4.
        assertEquals(MarketBoardState.RemoveOutcome.FAIL, st.removeListingToPlayerOrPending(p("alice"), id, 0));
        MarketBoardClientNetworking.setPrice(id, 5);
        assertEquals("That is not your listing.", status());
        assertEquals(MarketBoardState.RepriceOutcome.INVALID_PRICE, st.tryUpdateListingPriceAtomic(p("bob"), id, 0));
        assertEquals(MarketBoardState.RepriceOutcome.INVALID_PRICE, st.tryUpdateListingPriceAtomic(p("bob"), id, 1_000_000));
        assertEquals(MarketBoardState.RepriceOutcome.NOT_FOUND, st.tryUpdateListingPriceAtomic(p("bob"), UUID.randomUUID(), 5));
        assertEquals(4, st.findListing(id).get().price());
        assertEquals(0, n("alice", Items.GOLD_INGOT));
    }

    @Test
    void expiryAndPending() {
        long sell = MarketBoardState.SELL_EXPIRE_MS, drop = MarketBoardState.PENDING_DELETE_MS;
        UUID gold = list("bob", Items.GOLD_INGOT, 1, 3);
        long t = st.findListing(gold).get().createdAtMs();
        // Expiry is inclusive: at createdAt + sell - 1 the listing stays, and at exactly createdAt
        // + sell it goes.
        st.pruneExpired(t + sell - 1);
        assertTrue(st.findListing(gold).isPresent());
        st.pruneExpired(t + sell);
        assertTrue(st.findListing(gold).isEmpty());
        // Gold was queued when it expired at t + sell and is deleted by t + sell + drop. The iron
        // listing, queued at the later prune, is still delivered.
        list("bob", Items.IRON_INGOT, 1, 3);
        st.pruneExpired(t + sell + drop - 1);
        assertTrue(st.getListingsSnapshot().isEmpty());
        st.pruneExpired(t + sell + drop);
        st.deliverPending(p("bob"), t + sell + drop);
        assertEquals(0, n("bob", Items.GOLD_INGOT));
        assertEquals(1, n("bob", Items.IRON_INGOT));
    }
}
