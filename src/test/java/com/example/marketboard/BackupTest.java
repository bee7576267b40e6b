/*
 * Tests the /marketboard backup command on a temporary world driven by the launcher. It covers the
 * first-tick snapshot, manual backups, listing, selecting and confirming a restore that takes
 * effect at restart, cancelling, op-only access, and refusal of unpaired or altered archives. Each
 * test starts with alice logged in as op. Listings of 3 and then 4 emeralds show which market
 * state survived a restore.
 */
package com.example.marketboard;

import static org.junit.jupiter.api.Assertions.*;

import com.example.marketboard.hv.MarketBoardState;
import host.Launcher;
import java.nio.file.*;
import java.util.zip.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Market backups, restore queue and the restore rules, driven through the launcher. */
class BackupTest {
    /**
     * A fresh directory for each test, so backups from one test never leak into another.
     */
    @TempDir Path dir;

    private Path bk(String p) { return dir.resolve("marketboard_backups").resolve(p); }
    private String mb(Launcher l, String c) { return l.run("/marketboard backup " + c); }
    private MarketBoardState st(Launcher l) { return MarketBoardState.getAnyOverworld(l.server()); }
    /**
     * Every listing costs 5, and creation is asserted so a refused listing fails the test at once.
     */
    private void sell(Launcher l, int n) { assertTrue(st(l).createListing(l.player("alice"), new ItemStack(Items.EMERALD, n), 5)); }
    /**
     * Counts files in one backup subfolder whose names start with the given prefix.
     */
    private long count(String sub, String prefix) throws Exception {
        try (var s = Files.list(bk(sub))) { return s.filter(p -> p.getFileName().toString().startsWith(prefix)).count(); }
    }
    private Launcher start() throws Exception {
        Launcher l = Launcher.start(dir);
        l.run("login alice op");
        return l;
    }

    @Test
    void firstTickTakesSnapshotAndStatusReportsIt() throws Exception {
        Launcher l = start();
        // No backup exists before the first tick.
        assertTrue(mb(l, "status").contains("no backup yet"));
        l.run("tick");
        assertTrue(Files.isRegularFile(bk("latest.zip")));
        assertEquals(1, count("checkpoints", "cp-"));
        assertTrue(mb(l, "status").contains("six-hour checkpoints=1, restore queued for restart=false"));
    }

    @Test
    void confirmedRestoreRollsMarketBackAtRestart() throws Exception {
        // The backup is taken with only the 3-emerald listing; the 4-emerald listing is added
        // afterwards. Restoring entry 1, latest.zip, must leave only the first listing after
        // restart, keep one pre-rollback copy, and delete the pending file.
        Launcher l = start();
        l.run("tick");
        sell(l, 3);
        assertTrue(mb(l, "now").contains("Backup saved"));
        String list = mb(l, "list");
        assertTrue(list.contains("[1] ") && list.contains("| latest.zip |") && list.contains("[2] "), list);
        sell(l, 4);
        assertTrue(mb(l, "restore 1").contains("Selected: latest.zip"));
        assertTrue(mb(l, "confirm").contains("Restore SCHEDULED"));
        l.run("restart");
        var left = st(l).getListingsSnapshot();
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).stack().getCount());
        assertEquals(1, count("preserved", "pre-rollback-"));
        assertFalse(Files.exists(bk("pending-restore.properties")));
    }

    @Test
    void confirmedRestoreReplacesDamagedMarketFile() throws Exception {
        Launcher l = start();
        l.run("tick");
        sell(l, 3);
        mb(l, "now");
        mb(l, "restore 1");
        mb(l, "confirm");
        l.server().saveEverything();
        // The saved state file is overwritten with three junk bytes. Starting again on the same
        // folder must still apply the queued restore.
        Files.write(dir.resolve("dimensions/minecraft/overworld/data/marketboard/marketboard_state.dat"), new byte[]{1, 2, 3});
        l = Launcher.start(dir);
        assertEquals(3, st(l).getListingsSnapshot().get(0).stack().getCount());
        assertEquals(1, count("preserved", "pre-rollback-"));
    }

    @Test
    void cancelDropsQueuedRestoreAndNonOpIsRefusedEach() throws Exception {
        Launcher l = start();
        l.run("tick");
        sell(l, 3);
        mb(l, "now");
        sell(l, 4);
        mb(l, "restore 1");
        mb(l, "confirm");
        l.run("login bob");
        // Each subcommand is tried as the non-op bob and must be refused with the same text.
        for (String c : new String[]{"status", "now", "list", "restore 1", "confirm", "cancel"})
            assertTrue(mb(l, c).contains("Permission required (OP2+)."), c);
        l.run("login alice");
        assertTrue(mb(l, "status").contains("restore queued for restart=true"));
        assertTrue(mb(l, "cancel").contains("Pending restoration cancelled"));
        assertTrue(mb(l, "status").contains("restore queued for restart=false"));
        l.run("restart");
        // After cancelling, the restart keeps both listings and preserves no pre-rollback copy.
        assertEquals(2, st(l).getListingsSnapshot().size());
        assertEquals(0, count("preserved", "pre-rollback-"));
    }

    @Test
    void restoreRulesRefuseBadRequestsAndTamperedArchive() throws Exception {
        Launcher l = start();
        l.run("tick");
        sell(l, 3);
        mb(l, "now");
        sell(l, 4);
        assertTrue(mb(l, "confirm").contains("No backup selected"));
        // The archive holds only the regular board's state file. It appears as entry 3, but
        // restore refuses it because it is not paired.
        Path one = bk("preserved/one-board.zip");
        try (var z = new ZipOutputStream(Files.newOutputStream(one))) {
            z.putNextEntry(new ZipEntry("marketboard_state.dat"));
            z.write(Files.readAllBytes(dir.resolve("dimensions/minecraft/overworld/data/marketboard/marketboard_state.dat")));
        }
        assertTrue(mb(l, "list").contains("[3] "));
        assertTrue(mb(l, "restore 3").contains("Restore requires a paired"));
        assertTrue(mb(l, "confirm").contains("No backup selected"));
        assertTrue(mb(l, "restore 1").contains("Selected"));
        assertTrue(mb(l, "confirm").contains("SCHEDULED"));
        assertTrue(mb(l, "restore 1").contains("already scheduled"));
        try (var s = Files.list(bk("preserved"))) {
            Path q = s.filter(p -> p.getFileName().toString().startsWith("queued-restore-")).findFirst().orElseThrow();
            // One byte is appended to the queued archive. The restart must then report a failed
            // restore, change nothing, and keep the pending file for a later attempt.
            Files.write(q, new byte[]{1}, StandardOpenOption.APPEND);
        }
        String out = l.run("restart");
        assertTrue(out.contains("error") && out.contains("restore failed"), out);
        assertEquals(2, st(l).getListingsSnapshot().size());
        assertEquals(0, count("preserved", "pre-rollback-"));
        assertTrue(Files.exists(bk("pending-restore.properties")));
    }
}
