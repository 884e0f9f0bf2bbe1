// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;

/** English texts of translation keys, read from every {@code assets/<ns>/lang/en_us.json} on the classpath. */
public final class Language {
    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    private Language() {
        ResourceManager.listJson("assets", "lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us")) {
                JsonParser.parseString(json).getAsJsonObject().entrySet()
                        .forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
            }
        });
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The text of {@code key}, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
