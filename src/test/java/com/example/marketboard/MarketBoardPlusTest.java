/*
 * Drives a Market Board Plus through the launcher's typed lines and slash commands, then checks
 * the MarketBoardPlusState held by the server, where a price is a list of currency parts. Each
 * test starts its own launcher in a fresh temp directory, so no state carries over. board() must
 * run before sell(). Together they place the board and list four of alice's iron ingots for 3
 * diamond plus 2 emerald. The last test calls the state directly to pin down which prices and
 * withdrawals it refuses.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardPlusState.PricePart;
import host.Launcher;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Market Board + through the host launcher, and the Plus state's rules. */
class MarketBoardPlusTest {
    static final String D = "minecraft:diamond", E = "minecraft:emerald", PERM = "Permission required (OP2+).";
    /**
     * Set by Launcher.start in each test; every helper reads it, so a test must start the launcher
     * first.
     */
    Launcher l;

    MarketBoardPlusState st() { return MarketBoardPlusState.getAnyOverworld(l.server()); }

    String r(String... lines) {
        String o = "";
        // Joins every line's output in order, so a check can find text produced by any earlier
        // line, not only the last.
        for (String s : lines) o += l.run(s);
        return o;
    }

    int n(String who, Item it) {
        int c = 0;
        var inv = l.player(who).getInventory();
        // Sums counts over every slot, so an item split across stacks is counted in total; stacks
        // of 3 and 1 give 4.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(it)) c += inv.getItem(i).getCount();
        return c;
    }

    void board(Path d) throws Exception {
        l = Launcher.start(d);
        // Emerald is added as a second allowed currency so that price rows can mix diamond and
        // emerald.
        r("login alice op", "give marketboard:market_board_plus", "place marketboard:market_board_plus 0 64 0 north",
                "/marketboardplus currency add " + E);
    }

    void sell(Path d) throws Exception {
        board(d);
        // The typed 3 and 2 become the diamond and emerald parts that sellWithTwoPriceParts
        // asserts.
        r("give minecraft:iron_ingot 4", "use 0 64 0", "click 100 220", "click 130 147", "click 130 202",
                "click 270 120", "type 3", "click 270 142", "type 2", "click 135 192");
    }

    @Test
    void commandsOp2Only(@TempDir Path d) throws Exception {
        l = Launcher.start(d);
        r("login alice op", "login bob");
        // bob logged in last and acts here; each command must answer with PERM and, as checked
        // below, change nothing.
        for (String c : List.of("selfbuy true", "sales limit_per_player 5", "sound false", "currency list", "currency clear",
                "currency add " + E, "currency remove " + D))
            assertTrue(r("/marketboardplus " + c).contains(PERM), c);
        // These are the starting values: only diamond is allowed and self-buy is off.
        assertEquals(List.of(D), st().getAllowedCurrencyIds());
        assertFalse(st().isSelfBuyAllowed());
        // "login alice" switches the acting player back; the asserts below show her commands take
        // effect.
        r("login alice", "/marketboardplus selfbuy true", "/marketboardplus sales limit_per_player 5", "/marketboardplus sound false");
        assertTrue(st().isSelfBuyAllowed());
        assertEquals(5, st().getMaxListingsPerPlayer());
        assertFalse(st().isBlockSoundEnabled());
        String list = r("/marketboardplus currency add " + E, "/marketboardplus currency add minecraft:gold_ingot",
                "/marketboardplus currency list");
        // The list prints in insertion order, with diamond first.
        assertTrue(list.contains("[" + D + ", " + E + ", minecraft:gold_ingot]"), list);
        r("/marketboardplus currency remove " + E);
        assertEquals(List.of(D, "minecraft:gold_ingot"), st().getAllowedCurrencyIds());
        // Clear keeps diamond, so diamond cannot be dropped by clearing.
        r("/marketboardplus currency clear");
        assertEquals(List.of(D), st().getAllowedCurrencyIds());
        // An id already in the list is refused.
        assertTrue(r("/marketboardplus currency add " + D).contains("Unable to add"));
        assertTrue(r("/marketboardplus currency add minecraft:nope").contains("Invalid item"));
        List<String> ids = new ArrayList<>(List.of(E, "gold_ingot", "iron_ingot", "enchanted_book", "dirt", "stone",
                "diamond_sword", "marketboard:market_board", "marketboard:market_board_plus"));
        // Registers seven items test:c0 to test:c6. The containsKey check skips ids the static
        // registry already holds from an earlier test in the same JVM.
        for (int i = 0; i < 7; i++) {
            Identifier id = Identifier.fromNamespaceAndPath("test", "c" + i);
            if (!BuiltInRegistries.ITEM.containsKey(id))
                BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
            ids.add(id.toString());
        }
        String out = "";
        // Diamond plus these 16 ids would make 17. The asserts mean the first 15 are added and
        // only the last is refused, leaving 16.
        for (String id : ids) out = r("/marketboardplus currency add " + id);
        assertTrue(out.contains("Unable to add"), out);
        assertEquals(16, st().getAllowedCurrencyIds().size());
    }

    @Test
    void sellWithTwoPriceParts(@TempDir Path d) throws Exception {
        sell(d);
        // One listing remains, its parts in the order they were typed, and all 4 ingots have left
        // alice's inventory.
        var ls = st().getListingsSnapshot();
        assertEquals(1, ls.size());
        assertEquals(List.of(new PricePart(D, 3), new PricePart(E, 2)), ls.get(0).price());
        assertTrue(ls.get(0).stack().is(Items.IRON_INGOT) && ls.get(0).stack().getCount() == 4);
        assertEquals(0, n("alice", Items.IRON_INGOT));
    }

    @Test
    void buyPaysEveryPart(@TempDir Path d) throws Exception {
        sell(d);
        // bob holds 3 diamonds but only 1 of the 2 emeralds asked.
        r("login bob", "give minecraft:diamond 3", "give minecraft:emerald 1", "use 0 64 0", "click 160 216",
                "click 100 80", "click 85 216");
        // A short payment takes nothing: bob keeps every coin, gets no iron, and the listing
        // stays.
        assertEquals(List.of(3, 1, 0), List.of(n("bob", Items.DIAMOND), n("bob", Items.EMERALD), n("bob", Items.IRON_INGOT)));
        assertEquals(1, st().getListingsSnapshot().size());
        // With a second emerald the same click completes the purchase.
        r("give minecraft:emerald 1", "click 85 216");
        assertEquals(List.of(0, 0, 4), List.of(n("bob", Items.DIAMOND), n("bob", Items.EMERALD), n("bob", Items.IRON_INGOT)));
        assertTrue(st().getListingsSnapshot().isEmpty());
        // Each part is credited to the seller as a long under its currency id.
        assertEquals(Map.of(D, 3L, E, 2L), st().getBalances(l.player("alice").getUUID()));
    }

    @Test
    void repriceAndWithdrawListing(@TempDir Path d) throws Exception {
        sell(d);
        // Backspace removes the one-digit 3, so typing 5 gives 5 rather than 35. The emerald part
        // stays at 2.
        r("click 100 195", "click 100 74", "click 165 212", "click 300 120", "key backspace", "type 5", "click 135 192");
        assertEquals(List.of(new PricePart(D, 5), new PricePart(E, 2)), st().getListingsSnapshot().get(0).price());
        // Withdrawing returns all 4 ingots and empties the list.
        r("click 100 74", "click 95 212");
        assertTrue(st().getListingsSnapshot().isEmpty());
        assertEquals(4, n("alice", Items.IRON_INGOT));
    }

    @Test
    void priceRowsKeepTheCurrencyTheyShow(@TempDir Path d) throws Exception {
        board(d);
        r("/marketboardplus currency add minecraft:gold_ingot", "give minecraft:dirt 10");
        // An emerald-only listing is made directly, before emerald is removed below.
        assertTrue(st().createListing(l.player("alice"), new ItemStack(Items.IRON_INGOT), List.of(new PricePart(E, 3))));
        // Emerald is removed after the price is typed on its row but before the confirm click.
        String s = r("use 0 64 0", "click 100 220", "click 130 147", "click 130 202", "click 270 142", "type 5",
                "/marketboardplus currency remove " + E, "click 135 192", "screen");
        // The confirm is refused with a "different currencies" message. The dirt stays and no
        // second listing appears.
        assertTrue(s.contains("different currencies"), s);
        assertEquals(10, n("alice", Items.DIRT));
        assertEquals(1, st().getListingsSnapshot().size());
        // Re-confirming the existing listing keeps its emerald price, though emerald is no longer
        // allowed.
        r("click 100 195", "click 100 74", "click 165 212", "click 135 192");
        assertEquals(List.of(new PricePart(E, 3)), st().getListingsSnapshot().get(0).price());
    }

    @Test
    void withdrawEachCurrencyFromGrid(@TempDir Path d) throws Exception {
        board(d);
        UUID a = l.player("alice").getUUID();
        st().addBalance(a, D, 3);
        st().addBalance(a, E, 2);
        String s = r("use 0 64 0", "screen");
        assertTrue(s.contains("91,97 \"3\"") && s.contains("109,97 \"2\""), s);
        // Withdraws 3 diamond, then selects the second balance cell and withdraws 2 emerald.
        r("click 300 170", "key backspace", "type 3", "click 360 170",
                "click 107 97", "click 300 170", "key backspace", "type 2", "click 360 170");
        assertEquals(List.of(3, 2), List.of(n("alice", Items.DIAMOND), n("alice", Items.EMERALD)));
        // Balances drawn to zero are dropped, so the map ends empty rather than holding zeros.
        assertTrue(st().getBalances(a).isEmpty());
    }

    @Test
    void plusStateRules(@TempDir Path d) throws Exception {
        // alice is not op here; the state is used directly, without commands.
        l = Launcher.start(d);
        r("login alice");
        ServerPlayer p = l.player("alice");
        MarketBoardPlusState s = st();
        for (String c : List.of(E, "minecraft:gold_ingot", "minecraft:iron_ingot")) s.addAllowedCurrency(c);
        // e uses 999_999, which the accepted listing below shows is allowed, while 1_000_000 is
        // refused.
        PricePart d1 = new PricePart(D, 1), e = new PricePart(E, 999_999), g = new PricePart("minecraft:gold_ingot", 1);
        // The four-part list differs from the accepted three-part one only by an allowed iron part
        // of 1. The other lists repeat diamond, use dirt (not allowed), or use amounts 0 or
        // 1_000_000.
        for (List<PricePart> bad : List.of(List.<PricePart>of(), List.of(d1, e, g, new PricePart("minecraft:iron_ingot", 1)),
                List.of(d1, new PricePart(D, 2)), List.of(new PricePart("minecraft:dirt", 1)),
                List.of(new PricePart(D, 0)), List.of(new PricePart(D, 1_000_000))))
            assertFalse(s.createListing(p, new ItemStack(Items.DIRT), bad), bad.toString());
        // Gold is an allowed currency, so selling it is refused even at a valid price.
        assertFalse(s.createListing(p, new ItemStack(Items.GOLD_INGOT), List.of(d1)));
        assertTrue(s.createListing(p, new ItemStack(Items.DIRT), List.of(d1, e, g)));
        assertEquals(1, s.getListingsSnapshot().size());
        UUID a = p.getUUID();
        s.addBalance(a, D, 3);
        s.addBalance(a, E, 2);
        // Asking for 3 emerald against a balance of 2 fails and leaves the balance as it is.
        assertFalse(s.tryWithdrawCurrency(a, E, 3));
        assertTrue(s.tryWithdrawCurrency(a, D, 3));
        // Diamond went to 0 and its key is removed.
        assertEquals(Map.of(E, 2L), s.getBalances(a));
    }
}
