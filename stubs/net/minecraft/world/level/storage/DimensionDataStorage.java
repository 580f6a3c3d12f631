// Stand-in for Minecraft (host): a level's saved data by name; saved under the server's directory (kept in memory for the JVM's life).
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    /** Stand-in extra: the "files" saved so far, by path (server directory/world/data/NAME.dat). */
    private static final Map<Path, CompoundTag> DISK = new HashMap<>();
    private final ServerLevel level;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(ServerLevel level) { this.level = level; }

    private Path file(String name) {
        return level.getServer().getServerDirectory().toAbsolutePath().normalize().resolve("world/data/" + name + ".dat");
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) set(name, data = factory.constructor().get());
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved;
            synchronized (DISK) { saved = DISK.get(file(name)); }
            if (saved == null) return null;
            cache.put(name, data = factory.deserializer().apply(saved.getCompound("data").copy(), level.registryAccess()));
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty data (the game does this on autosave and when the server stops). */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", data.save(new CompoundTag(), level.registryAccess()));
            synchronized (DISK) { DISK.put(file(name), file); }
            data.setDirty(false);
        });
    }
}
