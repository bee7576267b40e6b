/*
 * Keeps both Market Board SavedData files written to disk, archives them as ZIP snapshots, and
 * stages an operator-chosen archive for restoration at the next startup. The tick handler
 * initializes once per server instance. After that it saves dirty state on each tick and writes
 * latest.zip on a nanoTime deadline, copying it into a timestamped checkpoint when enough
 * wall-clock time has passed and then pruning older checkpoints. Restoration is a chain of
 * commands: listRestores numbers the archives, selectRestore validates one and stages it,
 * confirmRestore pins a copy in preserved/ and writes a marker holding its SHA-256, and
 * onServerAboutToStart applies that marker. Static fields hold the per-server state and are reset
 * when a different server instance appears. Files are written to a temp file in the target folder
 * and then moved over the destination.
 */
package com.example.marketboard.hv;

import com.example.marketboard.MarketBoardMod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;

/**
 * Every member is static and the constructor is private, so the schedule and the staged selection
 * are shared by the tick handler and the command methods.
 */
@SuppressWarnings("null")
/**
 * Automatic persistence and backup of both Market Board SavedData files.
 *
 * Every server tick persists changed market boards, and a 10-minute ZIP snapshot is
 * written to the marketboard_backups folder inside the world directory. Six-hour
 * checkpoints provide a small restore history.
 *
 * Restoration is queued for the next startup, before any SavedData is loaded.
 */
public final class MarketBoardBackupManager {
    /**
     * Ten minutes in nanoseconds (600,000,000,000). It is compared against System.nanoTime, so the
     * interval counts server uptime rather than wall-clock time.
     */
    private static final long INTERVAL_NS = 10L * 60L * 1_000_000_000L;
    /**
     * Six hours in milliseconds (21,600,000). It is compared against System.currentTimeMillis and
     * against the epoch-millisecond numbers in checkpoint file names.
     */
    private static final long CHECKPOINT_MS = 6L * 60L * 60L * 1_000L;
    /**
     * pruneCheckpoints keeps this many newest checkpoints; with seven checkpoint files, the two
     * oldest are deleted.
     */
    private static final int CHECKPOINT_LIMIT = 5;
    /**
     * These serve both as file names in the data folder and as ZIP entry names. readRestoreArchive
     * accepts only these two names plus backup-info.txt.
     */
    private static final String NORMAL = "marketboard_state.dat", PLUS = "marketboard_plus_state.dat";
    /**
     * Millisecond UTC timestamps give unique file names that do not depend on the server's time
     * zone.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").withLocale(Locale.ROOT).withZone(ZoneOffset.UTC);
    /**
     * Compared by identity. When a different server object arrives, the cached paths, deadlines
     * and selection are discarded.
     */
    private static MinecraftServer currentServer;
    /**
     * nextBackupNanos is a nanoTime deadline. lastCheckpointMs is the epoch time of the newest
     * checkpoint, and 0 forces a checkpoint on the next snapshot.
     */
    private static long nextBackupNanos, lastCheckpointMs;
    /**
     * backupRoot is assigned only in initialize. createSnapshot and pruneCheckpoints resolve
     * against it, so they must run after initialize.
     */
    private static Path backupRoot; private static boolean initialized;
    /**
     * While this marker file exists a restore is scheduled, and both selectRestore and
     * confirmRestore refuse to proceed.
     */
    private static final String PENDING_FILE = "pending-restore.properties";
    /**
     * Staging copy written by selectRestore; confirmRestore or cancelRestore deletes it.
     */
    private static final String CANDIDATE_FILE = "restore-candidate.zip";

    /**
     * Set only by selectRestore. These start null, so after a restart a candidate file left on
     * disk cannot be confirmed until it is selected again.
     */
    private static Path proposedArchive; private static String proposedLabel;

    /**
     * id is the 1-based position in the listRestores order. Because it is recomputed from folder
     * contents on each call, a number can point to a different archive if snapshots change between
     * listing and selecting.
     */
    public record RestoreChoice(int id, String label, Path path, long sizeBytes, Instant modified) {}
    private MarketBoardBackupManager() {}

    /**
     * getAnyOverworld loads or creates both states so isDirty can be queried. The overworld
     * storage is saved only when one of them changed, so idle ticks do no disk writes.
     */
    private static void flushChangedMarkets(MinecraftServer server) {
        MarketBoardState classic = MarketBoardState.getAnyOverworld(server);
        MarketBoardPlusState plus = MarketBoardPlusState.getAnyOverworld(server);
        if (classic.isDirty() || plus.isDirty()) server.overworld().getDataStorage().saveAndJoin();
    }

    public static void onServerTick(TickEvent.ServerTickEvent.Post event) {
        MinecraftServer server = event.server();
        // Resets all cached state, including any pending selection, when ticks come from a new
        // server instance.
        if (currentServer != server) { currentServer = server; initialized = false; backupRoot = null; nextBackupNanos = 0L; lastCheckpointMs = 0L; proposedArchive = null; proposedLabel = null; }
        long now = System.nanoTime();
        // If initialize throws, initialized stays false and the whole first-tick path is retried
        // on the next tick. Exceptions are logged instead of propagated, so a failing disk does
        // not stop the tick loop.
        try {
            // The first tick writes a snapshot immediately and returns, skipping the flush because
            // createSnapshot has already saved. The next snapshot is due one interval later.
            if (!initialized) { initialize(server); createSnapshot(server); nextBackupNanos = now + INTERVAL_NS; return; }
            flushChangedMarkets(server);
            // Comparing the difference to zero keeps working across nanoTime wraparound: with a
            // deadline of 5 and now of 6 the difference is 1, which is due. The deadline is moved
            // before writing, so a failed snapshot waits a full interval before the next attempt.
            if (now - nextBackupNanos >= 0L) { nextBackupNanos = now + INTERVAL_NS; createSnapshot(server); }
        } catch (Exception e) { MarketBoardMod.LOGGER.error("[MarketBoard] Market persistence / backup failed. Existing recovery points were preserved.", e); }
    }

    /**
     * Runs the same initialization on demand, writes a snapshot, pushes the scheduled one a full
     * interval out, and returns the latest.zip path. Unlike the tick handler, it lets IOException
     * reach the caller.
     */
    public static Path backupNow(MinecraftServer server) throws IOException {
        if (currentServer != server) { currentServer = server; initialized = false; nextBackupNanos = 0L; lastCheckpointMs = 0L; }
        if (!initialized) initialize(server);
        createSnapshot(server); nextBackupNanos = System.nanoTime() + INTERVAL_NS; return backupRoot.resolve("latest.zip");
    }

    /**
     * Reads only from disk, not from static state, so it works before initialization. If the
     * checkpoints folder is absent, Files.list throws and the error text is returned.
     */
    public static String status(MinecraftServer server) {
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("marketboard_backups"), latest = root.resolve("latest.zip");
        if (!Files.isRegularFile(latest)) return "no backup yet (first snapshot occurs on the first server tick)";
        try {
            // Uses the same cp-<digits>.zip pattern as pruning, so temp files and other names are
            // not counted.
            long cp; try (var files = Files.list(root.resolve("checkpoints"))) { cp = files.filter(p -> p.getFileName().toString().matches("cp-[0-9]+\\.zip")).count(); }
            return "latest=" + Files.getLastModifiedTime(latest).toInstant() + " (UTC), six-hour checkpoints=" + cp + ", restore queued for restart=" + Files.exists(root.resolve(PENDING_FILE)) + ", folder=" + root;
        } catch (IOException e) { return "backup status unavailable: " + e.getMessage(); }
    }

    /**
     * Builds the folder that holds both .dat files from the overworld's dimension identifier under
     * the world's dimensions folder, followed by data/marketboard.
     */
    private static Path dataDir(MinecraftServer server) {
        return server.overworld().dimension().identifier().resolveAgainst(server.getWorldPath(LevelResource.ROOT).resolve("dimensions")).resolve("data").resolve("marketboard");
    }

    /**
     * Creates the folders and rewrites the readme. Before the first snapshot overwrites
     * latest.zip, it protects the previous state: an existing latest.zip is copied to
     * preserved/pre-start-<time>.zip; otherwise, loose .dat files with no backup history are
     * archived as pre-3.0.
     */
    private static void initialize(MinecraftServer server) throws IOException {
        Path worldRoot = server.getWorldPath(LevelResource.ROOT), dir = dataDir(server);
        backupRoot = worldRoot.resolve("marketboard_backups");
        Files.createDirectories(backupRoot.resolve("checkpoints"));
        Files.createDirectories(backupRoot.resolve("preserved"));
        installBackupReadme();
        Path latest = backupRoot.resolve("latest.zip");
        // Must happen before createSnapshot, which replaces latest.zip.
        if (Files.isRegularFile(latest)) {
            Path pin = unique(backupRoot.resolve("preserved"), "pre-start-"); Files.copy(latest, pin); MarketBoardMod.LOGGER.info("[MarketBoard] Previous session protected: {}", pin);
        } else {
            Path classic = dir.resolve(NORMAL), plus = dir.resolve(PLUS);
            if (Files.isRegularFile(classic) || Files.isRegularFile(plus)) {
                Path pin = unique(backupRoot.resolve("preserved"), "pre-3.0-");
                writeOriginalArchive(pin, classic, plus); MarketBoardMod.LOGGER.info("[MarketBoard] Original 2.x data protected: {}", pin);
            }
        }
        // Recovers the newest checkpoint time from file names so the six-hour spacing survives
        // restarts. With no checkpoints, it is 0 and a checkpoint is written right away.
        try (var cp = Files.list(backupRoot.resolve("checkpoints"))) {
            lastCheckpointMs = cp.filter(p -> p.getFileName().toString().matches("cp-[0-9]+\\.zip")).mapToLong(p -> parseCheckpoint(p.getFileName().toString())).max().orElse(0L);
        }
        // Set only after every step above succeeds, so a partial initialization is retried.
        initialized = true; MarketBoardMod.LOGGER.info("[MarketBoard] 3.0 automatic backup enabled: 10 minutes, six-hour checkpoints; folder={}", backupRoot);
    }
    /**
     * The readme is regenerated on every initialization.
     */
    private static void installBackupReadme() throws IOException {
        String text = "MARKET BOARD 3.0.6 - BACKUP / RESTORE (server administrators)\n=============================================================\nBackups are stored in this folder, inside the world directory.\nlatest.zip: latest snapshot, every 10 minutes of server uptime.\nMarket ledgers are also saved to disk after any changes, at end of tick.\ncheckpoints/: one snapshot every 6 hours, keeping the newest 5.\npreserved/: snapshots saved before restart, upgrades and rollback.\n\nAll commands require level 2 operator rights (or server console):\n  /marketboard backup status\n  /marketboard backup now\n  /marketboard backup list\n  /marketboard backup restore <number>\n  /marketboard backup confirm\n  /marketboard backup cancel\n\nRESTORE PROCEDURE:\n1. Run /marketboard backup list and note the desired number.\n2. Run /marketboard backup restore <number> to preview and stage it.\n3. Run /marketboard backup confirm to schedule it.\n4. Stop the server cleanly, then restart it normally.\n5. On startup the mod validates and restores BOTH markets before\n   the server loads any SavedData.\nUse /marketboard backup cancel before restarting to cancel.\nOnly the market data is rolled back, not player inventories.\nPost-snapshot transactions may be undone, causing duplication risks.\nKeep full-world backups for production servers as well.\nNO external executable, script, or mod source is needed.\n";
        Path target = backupRoot.resolve("README_BACKUPS.txt");
        // The temp file is created inside backupRoot so the move stays on one file store and can
        // be atomic.
        Path tmp = Files.createTempFile(backupRoot, "readme-", ".tmp");
        try { Files.writeString(tmp, text, StandardCharsets.UTF_8); moveReplace(tmp, target); }
        finally { Files.deleteIfExists(tmp); }
        // Removes previously shipped helper files by exact name; names that do not exist are
        // ignored.
        for (String old : new String[]{"RESTORE_MARKETBOARD.bat", "RESTORE_MARKETBOARD.ps1", "README_RESTORE.txt", "RESTORER_MARKETBOARD.bat", "RESTORER_MARKETBOARD.ps1", "LIRE_AVANT_RESTAURATION.txt"}) Files.deleteIfExists(backupRoot.resolve(old));
    }

    /**
     * Order: latest.zip first, then checkpoints newest first, then preserved archives newest
     * first, capped at 50 entries. It reads the world folder directly, so it does not need
     * initialize.
     */
    public static List<RestoreChoice> listRestores(MinecraftServer server) throws IOException {
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("marketboard_backups");
        List<Path> paths = new ArrayList<>();
        if (Files.isRegularFile(root.resolve("latest.zip"))) paths.add(root.resolve("latest.zip"));
        // An archive whose modification time cannot be read sorts as time 0, which places it last
        // in its folder after the reversal.
        for (String sub : new String[]{"checkpoints", "preserved"}) { Path d = root.resolve(sub); if (Files.isDirectory(d)) try (var s = Files.list(d)) { s.filter(Files::isRegularFile).filter(p -> p.getFileName().toString().endsWith(".zip")).sorted(Comparator.<Path, Long>comparing(p -> { try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException ex) { return 0L; } }).reversed()).forEach(paths::add); } }
        List<RestoreChoice> out = new ArrayList<>(); int id = 1;
        // Labels use forward slashes on every platform, for example checkpoints/cp-123.zip.
        for (Path p : paths) { if (id > 50) break; String label = root.relativize(p).toString().replace('\\', '/'); out.add(new RestoreChoice(id++, label, p, Files.size(p), Files.getLastModifiedTime(p).toInstant())); }
        return out;
    }

    /**
     * The chosen archive is copied first and the copy is validated. The staged file is therefore
     * exactly the one checked, even if latest.zip is rewritten by the ten-minute snapshot in the
     * meantime.
     */
    public static String selectRestore(MinecraftServer server, int number) throws IOException {
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("marketboard_backups");
        // Scheduling a second restore over an existing marker is refused.
        if (Files.exists(root.resolve(PENDING_FILE))) throw new IOException("A restore is already scheduled. Use /marketboard backup cancel first.");
        RestoreChoice choice = listRestores(server).stream().filter(c -> c.id() == number).findFirst().orElseThrow(() -> new IOException("Invalid backup number. Use /marketboard backup list."));
        Path tmp = Files.createTempFile(root, ".restore-select-", ".tmp");
        // readRestoreArchive throws on any invalid content before the move. The finally block
        // removes the temp file on failure; after a successful move it no longer exists.
        try { Files.copy(choice.path(), tmp, StandardCopyOption.REPLACE_EXISTING); readRestoreArchive(tmp); moveReplace(tmp, root.resolve(CANDIDATE_FILE)); } finally { Files.deleteIfExists(tmp); }
        proposedArchive = root.resolve(CANDIDATE_FILE); proposedLabel = choice.label();
        return "Selected: " + choice.label() + " (" + choice.modified() + " UTC). Run /marketboard backup confirm to schedule restoration on NEXT server startup.";
    }

    /**
     * Validates the candidate again, then pins a copy as preserved/queued-restore-<time>.zip,
     * which is the only name form applyPendingRestore accepts, and records that copy's hash.
     */
    public static String confirmRestore(MinecraftServer server) throws IOException {
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("marketboard_backups");
        // Requires a selection made in this server run that still points at the candidate file on
        // disk.
        if (proposedArchive == null || !proposedArchive.equals(root.resolve(CANDIDATE_FILE)) || !Files.isRegularFile(proposedArchive)) throw new IOException("No backup selected. Use /marketboard backup restore <number> first.");
        if (Files.exists(root.resolve(PENDING_FILE))) throw new IOException("A restore is already scheduled.");
        readRestoreArchive(proposedArchive);
        Path preserved = unique(root.resolve("preserved"), "queued-restore-"); Files.copy(proposedArchive, preserved);
        // archive is stored relative to the backup root so startup can check it against a strict
        // pattern. selected is informational only.
        Properties p = new Properties(); p.setProperty("archive", "preserved/" + preserved.getFileName()); p.setProperty("sha256", sha256(preserved)); p.setProperty("selected", proposedLabel == null ? "" : proposedLabel);
        Path tmpPending = Files.createTempFile(root, ".pending-", ".tmp");
        // The marker is written to a temp file and then moved, so startup never reads a
        // half-written properties file.
        try (OutputStream os = Files.newOutputStream(tmpPending)) { p.store(os, "Market Board scheduled restore; consumed at next server startup"); } catch (IOException ex) { Files.deleteIfExists(tmpPending); throw ex; }
        try { moveReplace(tmpPending, root.resolve(PENDING_FILE)); } finally { Files.deleteIfExists(tmpPending); }
        // The candidate is removed and the selection cleared. The preserved queued copy remains as
        // the restore source.
        Files.deleteIfExists(proposedArchive); proposedArchive = null; proposedLabel = null;
        MarketBoardMod.LOGGER.warn("[MarketBoard] Restore scheduled for next server startup from {}", preserved);
        return "Restore SCHEDULED for next startup. Stop the server normally, then restart. Both markets will be rolled back; player inventories will NOT.";
    }

    /**
     * Deletes both the marker and the candidate. Any queued-restore archive in preserved/ is left
     * in place.
     */
    public static String cancelRestore(MinecraftServer server) throws IOException {
        Path root = server.getWorldPath(LevelResource.ROOT).resolve("marketboard_backups");
        boolean pending = Files.deleteIfExists(root.resolve(PENDING_FILE)), candidate = Files.deleteIfExists(root.resolve(CANDIDATE_FILE)); proposedArchive = null; proposedLabel = null;
        return (!pending && !candidate) ? "No restoration scheduled." : "Pending restoration cancelled (archived snapshots preserved).";
    }

    /**
     * Streams the file in 8 KiB blocks and returns lowercase hex. applyPendingRestore compares the
     * result ignoring case.
     */
    private static String sha256(Path path) throws IOException { try { var d = MessageDigest.getInstance("SHA-256"); try (var in = Files.newInputStream(path)) { byte[] buf = new byte[8192]; for (int n; (n = in.read(buf)) != -1; ) d.update(buf, 0, n); } return HexFormat.of().formatHex(d.digest()); } catch (NoSuchAlgorithmException e) { throw new IOException("SHA-256 unavailable", e); } }

    /**
     * 128 MiB (134,217,728 bytes) is the largest archive file accepted for restore.
     */
    private static final int MAX_RESTORE_ARCHIVE_BYTES = 128 * 1024 * 1024;
    /**
     * Accepts only the two data entries plus backup-info.txt. Each data entry must be non-empty,
     * at most 64 MiB as stored, unique, and parse as compressed NBT with a compound "data" tag.
     * Both entries must be present. Returns the entry bytes unchanged, still compressed.
     */
    private static Map<String, byte[]> readRestoreArchive(Path path) throws IOException {
        if (!Files.isRegularFile(path) || Files.size(path) > MAX_RESTORE_ARCHIVE_BYTES) throw new IOException("Invalid or oversized restore archive: " + path);
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (name.equals(NORMAL) || name.equals(PLUS)) {
                    if (entries.containsKey(name)) throw new IOException("Duplicate data entry: " + name);
                    // The size is checked before each write, so an entry over 67,108,864 bytes is
                    // rejected without buffering the excess.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; for (int n; (n = zip.read(buf)) != -1; ) { if (out.size() + n > 64 * 1024 * 1024) throw new IOException("SavedData archive entry too large: " + name); out.write(buf, 0, n); }
                    byte[] compressedNbt = out.toByteArray(); if (compressedNbt.length == 0) throw new IOException("Empty SavedData entry: " + name);
                    // The NbtAccounter bounds memory while parsing. Runtime parse errors are
                    // wrapped so that callers only ever handle IOException.
                    try { CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(compressedNbt), NbtAccounter.create(64L * 1024 * 1024)); if (!(root.get("data") instanceof CompoundTag)) throw new IOException("Invalid SavedData in snapshot: " + name); } catch (RuntimeException parseError) { throw new IOException("Invalid SavedData in snapshot: " + name, parseError); }
                    entries.put(name, compressedNbt);
                } else if (!name.equals("backup-info.txt")) throw new IOException("Unexpected ZIP entry in restore archive: " + name);
                else { int n = 0; byte[] ignore = new byte[8192]; for (int r; (r = zip.read(ignore)) != -1; ) { n += r; if (n > 64 * 1024) throw new IOException("Excessive backup metadata"); } }
                zip.closeEntry();
            }
        }
        // Archives made by writeOriginalArchive can hold just one data file, so they fail here.
        if (!entries.containsKey(NORMAL) || !entries.containsKey(PLUS)) throw new IOException("Restore requires a paired Market Board + Market Board Plus snapshot. Original 2.x one-board archives cannot be restored automatically.");
        return entries;
    }

    /**
     * Lenient reader used only to undo a failed restore. It skips other entries, does no NBT
     * check, and allows either data file to be absent.
     */
    private static Map<String, byte[]> readOriginalArchive(Path path) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(path))) { for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) { if (entry.getName().equals(NORMAL) || entry.getName().equals(PLUS)) { if (entries.containsKey(entry.getName())) throw new IOException("Duplicate pre-rollback entry"); ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] buf = new byte[8192]; for (int n; (n = zip.read(buf)) != -1; ) { if (out.size() + n > 64 * 1024 * 1024) throw new IOException("Excessive pre-rollback entry size"); out.write(buf, 0, n); } entries.put(entry.getName(), out.toByteArray()); } zip.closeEntry(); } }
        return entries;
    }

    /**
     * Checks run in order: the marker's path pattern, real-path containment in preserved/, the
     * hash, then full archive validation. Only after all of them pass are the live files touched.
     */
    private static void applyPendingRestore(MinecraftServer server) throws IOException {
        Path worldRoot = server.getWorldPath(LevelResource.ROOT), root = worldRoot.resolve("marketboard_backups"), pendingFile = root.resolve(PENDING_FILE);
        if (!Files.isRegularFile(pendingFile)) return;
        Properties pending = new Properties(); try (InputStream in = Files.newInputStream(pendingFile)) { pending.load(in); }
        String relative = pending.getProperty("archive", "");
        // The pattern allows only a single file name under preserved/ with the queued-restore
        // prefix, so the path cannot contain another folder or a dot-dot segment.
        if (!relative.matches("preserved/queued-restore-[A-Za-z0-9._-]+\\.zip")) throw new IOException("Invalid restore source in pending marker: " + relative);
        // toRealPath resolves links and throws if either path does not exist. The parent
        // comparison then confirms the real file sits directly in preserved/.
        Path preservedDir = root.resolve("preserved").toRealPath(), archive = root.resolve(relative).toRealPath();
        if (!preservedDir.equals(archive.getParent())) throw new IOException("Restore archive must be directly inside preserved/: " + archive);
        // A missing sha256 property reads as empty and cannot match, so the restore stops.
        if (!sha256(archive).equalsIgnoreCase(pending.getProperty("sha256", ""))) throw new IOException("Queued restore archive changed since confirmation: " + archive);
        Map<String, byte[]> data = readRestoreArchive(archive); Path dir = worldRoot.resolve("dimensions/minecraft/overworld/data/marketboard"); Files.createDirectories(dir);
        Path normal = dir.resolve(NORMAL), plus = dir.resolve(PLUS);
        // The current live files are archived before being overwritten; writeOriginalArchive skips
        // any that do not exist.
        Path preRollback = unique(root.resolve("preserved"), "pre-rollback-"); writeOriginalArchive(preRollback, normal, plus); MarketBoardMod.LOGGER.warn("[MarketBoard] Pre-rollback data preserved at {}", preRollback);
        Path tmpNormal = Files.createTempFile(dir, ".restore-standard-", ".tmp"), tmpPlus = Files.createTempFile(dir, ".restore-plus-", ".tmp");
        // Both files are written to temp files first, then moved in turn. If either move fails,
        // every live file is put back from the pre-rollback archive, and a file that was absent
        // before is deleted. Any rollback error is attached as suppressed. The marker is deleted
        // only after both moves succeed, so a failed restore stays scheduled and stops the next
        // startup too.
        try { Files.write(tmpNormal, data.get(NORMAL)); Files.write(tmpPlus, data.get(PLUS)); try { moveReplace(tmpNormal, normal); moveReplace(tmpPlus, plus); } catch (IOException firstError) { try { Map<String, byte[]> rollback = readOriginalArchive(preRollback); for (String name : new String[]{NORMAL, PLUS}) { Path target = dir.resolve(name); byte[] original = rollback.get(name); if (original == null) Files.deleteIfExists(target); else { Path tmp = Files.createTempFile(dir, ".undo-", ".tmp"); try { Files.write(tmp, original); moveReplace(tmp, target); } finally { Files.deleteIfExists(tmp); } } } } catch (Exception rollbackError) { firstError.addSuppressed(rollbackError); } throw firstError; } Files.delete(pendingFile); MarketBoardMod.LOGGER.warn("[MarketBoard] RESTORED two markets from {}. Original saved to {}", archive, preRollback); } finally { Files.deleteIfExists(tmpNormal); Files.deleteIfExists(tmpPlus); }
    }

    /**
     * Strips the cp- prefix and .zip suffix: cp-123.zip gives 123. Non-numeric text gives 0.
     */
    private static long parseCheckpoint(String name) { try { return Long.parseLong(name.substring(3, name.length()-4)); } catch (RuntimeException e) { return 0L; } }
    /**
     * When a name already exists, -1, -2 and so on are appended, and the current time is formatted
     * again on each try.
     */
    private static Path unique(Path dir, String prefix) { Path p = dir.resolve(prefix + DATE.format(Instant.now()) + ".zip"); for(int i = 1; Files.exists(p); i++) p = dir.resolve(prefix + DATE.format(Instant.now()) + "-" + i + ".zip"); return p; }

    /**
     * Ensures both states exist and are saved so the files on disk are current. Validation happens
     * before latest.zip is replaced, so a bad save leaves the previous snapshot intact. A
     * checkpoint is copied from latest.zip when none exists or when at least 21,600,000 ms have
     * passed.
     */
    private static void createSnapshot(MinecraftServer server) throws IOException {
        MarketBoardState.getAnyOverworld(server); MarketBoardPlusState.getAnyOverworld(server); server.overworld().getDataStorage().saveAndJoin();
        Path a = dataDir(server).resolve(NORMAL), b = dataDir(server).resolve(PLUS); validate(a); validate(b);
        Path latest = backupRoot.resolve("latest.zip"); writeArchive(latest, a, b); long now = System.currentTimeMillis();
        if (lastCheckpointMs == 0L || now - lastCheckpointMs >= CHECKPOINT_MS) { Path cp = backupRoot.resolve("checkpoints").resolve("cp-" + now + ".zip"); Path cpTmp = Files.createTempFile(cp.getParent(), "cp-", ".tmp"); try { Files.copy(latest, cpTmp, StandardCopyOption.REPLACE_EXISTING); moveReplace(cpTmp, cp); } finally { Files.deleteIfExists(cpTmp); } lastCheckpointMs = now; pruneCheckpoints(); MarketBoardMod.LOGGER.info("[MarketBoard] Six-hour checkpoint created: {}", cp.getFileName()); }
    }

    /**
     * Rejects a missing or zero-length file, and any root without a compound "data" tag. The 64
     * MiB accounter limits the memory used by parsing.
     */
    private static void validate(Path p) throws IOException { if (!Files.isRegularFile(p) || Files.size(p) == 0L) throw new IOException("Missing or empty Market Board data file: " + p); CompoundTag tag = NbtIo.readCompressed(p, NbtAccounter.create(64L * 1024 * 1024)); if (!(tag.get("data") instanceof CompoundTag)) throw new IOException("Invalid Market Board SavedData structure: " + p); }

    /**
     * Includes only the data files that exist, so the result may hold one file or none. It is
     * meant for preservation, not for readRestoreArchive.
     */
    private static void writeOriginalArchive(Path dest, Path a, Path b) throws IOException {
        Path tmp = Files.createTempFile(dest.getParent(), "original-marketboard-", ".tmp");
        try { try (OutputStream os = Files.newOutputStream(tmp); ZipOutputStream zip = new ZipOutputStream(os)) { if (Files.isRegularFile(a)) add(zip, a, NORMAL); if (Files.isRegularFile(b)) add(zip, b, PLUS); zip.putNextEntry(new ZipEntry("backup-info.txt")); zip.write(("Original 2.x Market Board data, before upgrade to 3.0. UTC: " + Instant.now()).getBytes(StandardCharsets.UTF_8)); zip.closeEntry(); } moveReplace(tmp, dest); } finally { Files.deleteIfExists(tmp); }
    }

    /**
     * Both sources are required. add throws if either file is missing, and the temp file is then
     * deleted without touching dest.
     */
    private static void writeArchive(Path dest, Path a, Path b) throws IOException {
        Files.createDirectories(dest.getParent()); Path tmp = Files.createTempFile(dest.getParent(), "marketboard-", ".tmp");
        try { try (OutputStream os = Files.newOutputStream(tmp); ZipOutputStream zip = new ZipOutputStream(os)) { add(zip, a, NORMAL); add(zip, b, PLUS); zip.putNextEntry(new ZipEntry("backup-info.txt")); zip.write(("Market Board 3.0\nCreated UTC: " + Instant.now() + "\nIncludes both standard and Plus SavedData.\n").getBytes(StandardCharsets.UTF_8)); zip.closeEntry(); } moveReplace(tmp, dest); } finally { Files.deleteIfExists(tmp); }
    }
    /**
     * Copies the raw file bytes, so each entry keeps the on-disk compressed NBT format that
     * readRestoreArchive parses.
     */
    private static void add(ZipOutputStream zip, Path source, String name) throws IOException { zip.putNextEntry(new ZipEntry(name)); try (InputStream in = Files.newInputStream(source)) { in.transferTo(zip); } zip.closeEntry(); }
    /**
     * Uses an atomic replace where the file system supports it and falls back to a plain replacing
     * move otherwise.
     */
    private static void moveReplace(Path from, Path to) throws IOException { try { Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING); } catch (AtomicMoveNotSupportedException e) { Files.move(from, to, StandardCopyOption.REPLACE_EXISTING); } }
    /**
     * Sorts by the timestamp in the name, newest first, and deletes everything from index 5
     * onward. Modification times are ignored.
     */
    private static void pruneCheckpoints() throws IOException { try (var stream = Files.list(backupRoot.resolve("checkpoints"))) { var old = stream.filter(p -> p.getFileName().toString().matches("cp-[0-9]+\\.zip")).sorted(Comparator.<Path, Long>comparing(p -> parseCheckpoint(p.getFileName().toString())).reversed()).toList(); for (int i = CHECKPOINT_LIMIT; i < old.size(); i++) Files.delete(old.get(i)); } }

    /**
     * With no marker this returns at once. Any restore failure is rethrown as
     * IllegalStateException so the server stops before loading SavedData that might be partly
     * restored.
     */
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        try { applyPendingRestore(event.getServer()); }
        catch (Exception e) { MarketBoardMod.LOGGER.error("[MarketBoard] RESTORE FAILED BEFORE WORLD LOAD. No server start is allowed until the administrator investigates.", e); throw new IllegalStateException("Market Board restore failed. Server startup stopped to prevent overwriting a potentially incomplete market.", e); }
    }
}
