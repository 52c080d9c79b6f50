package com.sybeza.hats.common.hat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybeza.hats.Hats;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Rarities of the hats that have no Tabula definition to carry one, read once from the bundled
 * {@code assets/hats/rarities.json}: an object mapping hat ids (with or without the {@code hats:}
 * namespace) to a tier name, e.g. {@code {"top_hat": "rare"}}. Hats it does not list are common.
 */
public final class HatRarityLoader {

    public static final String RESOURCE = "assets/hats/rarities.json";

    /**
     * Null until the first get; after that it is filled once and never reloaded.
     */
    private static Map<String, HatRarity> rarities;

    private HatRarityLoader() {}

    public static HatRarity get(String hatId) {
        if (hatId == null) return HatRarity.COMMON;
        // "hats:top_hat" and "top_hat" both look up "top_hat". Ids in other namespaces keep their
        // prefix and miss unless listed that way.
        String key = hatId.startsWith("hats:") ? hatId.substring("hats:".length()) : hatId;
        return table().getOrDefault(key, HatRarity.COMMON);
    }

    /**
     * Synchronized so concurrent first callers read the file only once and share one map.
     */
    private static synchronized Map<String, HatRarity> table() {
        if (rarities == null) {
            rarities = load();
        }
        return rarities;
    }

    private static Map<String, HatRarity> load() {
        Map<String, HatRarity> map = new HashMap<>();
        try (InputStream in = HatRarityLoader.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            // No file means no listed hats; every hat then reads as common.
            if (in == null) return map;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // A root that is not an object throws here; the catch below then leaves the map
                // empty.
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    String id = entry.getKey();
                    if (id.startsWith("hats:")) id = id.substring("hats:".length());
                    // A value that is not a string throws and drops the rest of the file. Entries
                    // already put are kept.
                    map.put(id, HatRarity.fromString(entry.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            // The failure is not retried; the empty or partial map is cached by table().
            Hats.LOGGER.warn("Could not read hat rarities from {}", RESOURCE, e);
        }
        return map;
    }
}
