// Stand-in for the game's advancement manager: reads data/<ns>/advancement/**.json from the loaded mods.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

public class ServerAdvancementManager {
    private static final String SUFFIX = ".json";

    private final Map<Identifier, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** Loads the advancements of every mod in the mod list. */
    public void reload() {
        advancements.clear();
        for (String modId : ModList.get().getModIds()) {
            IModFileInfo info = ModList.get().getModFileById(modId);
            // Only mod files are read here; the game loads advancements from every enabled data
            // pack on resource reload, and logs and skips a file that fails to parse, while here
            // any error stops the reload.
            info.getFile().getContents().visitContent("data/", (path, resource) -> {
                String[] parts = path.split("/", 4);
                if (parts.length == 4 && parts[2].equals("advancement") && path.endsWith(SUFFIX)) {
                    Identifier id = Identifier.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - SUFFIX.length()));
                    try (InputStream in = resource.open()) {
                        advancements.put(id, parse(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()));
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
        }
    }

    private static AdvancementHolder parse(Identifier id, JsonObject json) {
        Set<String> criteria = json.has("criteria") ? Set.copyOf(json.getAsJsonObject("criteria").keySet()) : Set.of();
        Component title = null;
        boolean announce = false;
        if (json.has("display")) {
            JsonObject display = json.getAsJsonObject("display");
            JsonElement t = display.get("title");
            // Only a translate key or a plain string becomes the title; the game decodes the full
            // text component, and a display with no title fails to load.
            if (t != null && t.isJsonObject() && t.getAsJsonObject().has("translate")) {
                title = Component.translatable(t.getAsJsonObject().get("translate").getAsString());
            } else if (t != null && t.isJsonPrimitive()) {
                title = Component.literal(t.getAsString());
            }
            announce = !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean();
        }
        return new AdvancementHolder(id, criteria, title == null ? Component.literal(id.toString()) : title, announce);
    }

    public AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
