// Stand-in for the game's saved data storage: loads data from, and saves dirty data to, <world>/data/<ns>/<path>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(SavedDataType<?> type) {
        return dataFolder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData existing = cache.get(type);
        if (existing != null) {
            return (T) existing;
        }
        T data = load(type);
        if (data == null) {
            data = type.constructor().get();
            data.setDirty();
        }
        cache.put(type, data);
        return data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = file(type);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            Tag data = NbtIo.readCompressed(file).get("data");
            return data == null ? null : type.codec().decodeTag(data);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load saved data " + file, e);
        }
    }

    /** Writes every dirty saved data to its file and clears its dirty flag. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void saveAndJoin() {
        // Each file is written on the calling thread before the loop goes on, where the game hands
        // the writes to a background worker and waits on them.
        for (Map.Entry<SavedDataType<?>, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) {
                continue;
            }
            Tag encoded = ((SavedDataType) e.getKey()).codec().encodeTag(e.getValue());
            // Only the data goes under "data"; the game's file also records a DataVersion, which
            // this stub neither writes nor reads.
            CompoundTag root = new CompoundTag();
            root.put("data", encoded);
            try {
                NbtIo.writeCompressed(root, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not save saved data " + e.getKey().id(), ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
