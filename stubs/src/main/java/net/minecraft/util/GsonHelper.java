// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static String getAsString(JsonObject json, String name, String fallback) {
        if (!json.has(name)) {
            return fallback;
        }
        JsonElement element = json.get(name);
        if (!element.isJsonPrimitive()) {
            // Names the element itself in this message, where Minecraft's GsonHelper names only
            // its JSON type.
            throw new JsonSyntaxException("Expected " + name + " to be a string, was " + element);
        }
        return element.getAsString();
    }
}
