// Stand-in for Minecraft's DimensionDataStorage (host stub, not Mojang code): saved data in <dir>/<ns>/<path>.dat as gzip NBT {data, DataVersion}.
package net.minecraft.world.level.storage;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.world.level.saveddata.*;

public class DimensionDataStorage {
    private static final int DATA_VERSION = 4325;
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();
    public DimensionDataStorage(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> read(type));
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.exists(file)) {
            T data = type.constructor().get();
            data.setDirty();
            return data;
        }
        try {
            // The tag is decoded as stored, with no upgrade from its DataVersion, unlike
            // Minecraft, which data-fixes older saves first.
            return type.codec().decode(NbtIo.readCompressed(file, NbtAccounter.create(104_857_600L)).get("data"));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /**
     * Dirty entries are written synchronously on the calling thread, while Minecraft saves
     * off-thread and waits.
     */
    public void saveAndJoin() { cache.forEach((type, data) -> { if (data.isDirty()) write(type, data); }); }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        CompoundTag root = new CompoundTag();
        root.put("data", type.codec().encode((T) data));
        root.putInt("DataVersion", DATA_VERSION);
        Path file = file(type);
        try {
            Files.createDirectories(file.getParent());
            Path tmp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
            NbtIo.writeCompressed(root, tmp);
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
        data.setDirty(false);
    }

    private Path file(SavedDataType<?> type) { return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat"); }
}
