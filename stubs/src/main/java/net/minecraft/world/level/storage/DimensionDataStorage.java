// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The saved data of one level, each kept in {@code <folder>/<name>.dat} as {@code {data: ...}}. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    /** The cached data, else the data read from its file, else new data. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData known = cache.get(name);
        if (known == null) {
            Path file = folder.resolve(name + ".dat");
            if (Files.isRegularFile(file)) {
                try {
                    known = factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
                } catch (IOException error) {
                    // A file that cannot be read throws here, whereas Minecraft logs the error and
                    // falls back to new data.
                    throw new UncheckedIOException(error);
                }
            } else {
                known = factory.constructor().get();
            }
            cache.put(name, known);
        }
        return (T) known;
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag tag = new CompoundTag();
                tag.put("data", data.save(new CompoundTag(), registries));
                try {
                    Files.createDirectories(folder);
                    NbtIo.writeCompressed(tag, folder.resolve(name + ".dat"));
                } catch (IOException error) {
                    throw new UncheckedIOException(error);
                }
                data.setDirty(false);
            }
        });
    }
}
