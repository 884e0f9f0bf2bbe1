package dev.melnerel.jpp.blueprint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain-data Templates JSON mirror: {@code name}, an SNBT payload,
 * and {@code requiredItems} mapping resource-location id → count.
 *
 * <p>The {@link #envelope()} keeps the SNBT payload paired with the
 * {@code requiredItems} declaration as one value.</p>
 */
public final class BlueprintTemplate {
    public static final String FIELD_NAME = "name";
    public static final String FIELD_STATE_POS_ARRAY_LIST = "statePosArrayList";
    public static final String FIELD_REQUIRED_ITEMS = "requiredItems";

    /**
     * Pretty printing makes toJson output span several lines.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String name;
    private final String statePosArrayList;
    private final Map<String, Integer> requiredItems;

    /**
     * Name and payload may be null. A null requiredItems becomes an empty map; otherwise the map
     * is copied in insertion order and wrapped read-only.
     */
    public BlueprintTemplate(String name, String statePosArrayList, Map<String, Integer> requiredItems) {
        this.name = name;
        this.statePosArrayList = statePosArrayList;
        this.requiredItems = requiredItems == null
                ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(requiredItems));
    }

    /** Parse a Templates JSON object from raw text. */
    public static BlueprintTemplate fromJson(String json) {
        // Null or blank text is rejected as INVALID_JSON before Gson sees it.
        if (json == null || json.isBlank()) {
            throw new BlueprintException(BlueprintReason.INVALID_JSON, "empty");
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(json);
        } catch (JsonSyntaxException | IllegalStateException ex) {
            // The parser message is cut to at most 120 characters so the reason text stays short.
            throw new BlueprintException(ex, BlueprintReason.INVALID_JSON, abbreviate(ex.getMessage()));
        }
        // A top-level array or primitive is rejected; only an object can carry the three fields.
        if (root == null || !root.isJsonObject()) {
            throw new BlueprintException(BlueprintReason.INVALID_JSON, "not an object");
        }
        JsonObject object = root.getAsJsonObject();
        // A missing or non-primitive name leaves null. A numeric name comes back in its string
        // form.
        String name = object.has(FIELD_NAME) && object.get(FIELD_NAME).isJsonPrimitive()
                ? object.get(FIELD_NAME).getAsString() : null;
        String payload = object.has(FIELD_STATE_POS_ARRAY_LIST) && object.get(FIELD_STATE_POS_ARRAY_LIST).isJsonPrimitive()
                ? object.get(FIELD_STATE_POS_ARRAY_LIST).getAsString() : null;

        Map<String, Integer> items = new LinkedHashMap<>();
        if (object.has(FIELD_REQUIRED_ITEMS) && object.get(FIELD_REQUIRED_ITEMS).isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry
                    : object.getAsJsonObject(FIELD_REQUIRED_ITEMS).entrySet()) {
                // Counts that are objects, arrays or JSON null are skipped. A non-numeric string
                // makes getAsInt throw NumberFormatException.
                if (entry.getValue().isJsonPrimitive()) {
                    items.put(entry.getKey(), entry.getValue().getAsInt());
                }
            }
        }
        BlueprintTemplate template = new BlueprintTemplate(name, payload, items);
        // Validate eagerly so a malformed template fails up-front.
        template.envelope().validated();
        return template;
    }

    /** The payload/requirement bundle of this template. */
    public BlueprintEnvelope envelope() {
        return new BlueprintEnvelope(name, statePosArrayList, requiredItems);
    }

    public String name() {
        return name;
    }

    public String statePosArrayList() {
        return statePosArrayList;
    }

    public Map<String, Integer> requiredItems() {
        return requiredItems;
    }

    /**
     * Serialise this template back to Templates JSON with the fields
     * {@code name}, {@code statePosArrayList} and {@code requiredItems}
     * (id → count map).
     */
    public String toJson() {
        JsonObject object = new JsonObject();
        // Null name or payload is written as an empty string, so the output always holds all three
        // fields.
        object.addProperty(FIELD_NAME, name == null ? "" : name);
        object.addProperty(FIELD_STATE_POS_ARRAY_LIST, statePosArrayList == null ? "" : statePosArrayList);
        object.add(FIELD_REQUIRED_ITEMS, itemsToJson(requiredItems));
        return GSON.toJson(object);
    }

    private static JsonElement itemsToJson(Map<String, Integer> items) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Integer> entry : items.entrySet()) {
            // A null count is written as 0.
            object.addProperty(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue());
        }
        return object;
    }

    /**
     * Build a template binding {@code name} to {@code payload}'s SNBT, with an
     * explicit requirement map.
     */
    public static BlueprintTemplate of(String name, BlueprintPayload payload, Map<String, Integer> items) {
        // The payload is turned into SNBT now; the template keeps only that string.
        String statePosArrayList = Bg2NbtBridge.toSnbt(payload);
        return new BlueprintTemplate(name, statePosArrayList, items);
    }

    /** Serialise a payload directly to its statePosArrayList SNBT. */
    public static String snbtOf(BlueprintPayload payload) {
        return Bg2NbtBridge.toSnbt(payload);
    }

    private static String abbreviate(String message) {
        // A null message becomes "-". Longer text keeps its first 120 characters plus "...".
        if (message == null) {
            return "-";
        }
        return message.length() <= 120 ? message : message.substring(0, 120) + "...";
    }
}
