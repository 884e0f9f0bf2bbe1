// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

/** The loaded mods, by id. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final List<String> ids = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ids.contains(modId);
    }

    /** The loader adds each mod it loads. */
    public void add(String modId) {
        if (!ids.contains(modId)) {
            ids.add(modId);
        }
    }

    public List<String> ids() {
        return List.copyOf(ids);
    }
}
