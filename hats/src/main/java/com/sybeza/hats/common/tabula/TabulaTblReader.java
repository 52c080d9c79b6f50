package com.sybeza.hats.common.tabula;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a {@code .tbl} file: a zip holding {@code model.json} and the model's PNG texture
 * ({@code texture.png}, else the first PNG in the zip).
 *
 * <p>{@code model.json} holds {@code notes} (a list of strings), {@code textureWidth},
 * {@code textureHeight} and {@code bones}. A bone has {@code name}, {@code pivot} [x,y,z],
 * {@code rotation} [x,y,z] in degrees, {@code mirror}, {@code visible}, an optional
 * {@code textureSize} [w,h], {@code cubes} and {@code children} (bones). A cube has
 * {@code origin} [x,y,z], {@code size} [x,y,z], {@code inflate} (a number or [x,y,z]),
 * {@code uv} [u,v] and {@code mirror}. Positions and sizes are in model pixels; missing
 * values default to 0, false, visible and empty.
 *
 * <p>Each method reads the stream it is given to the entry it needs and leaves closing it to the
 * caller.
 */
public final class TabulaTblReader {

    /**
     * Entry names are compared with the lower-cased last path segment, so these constants must
     * stay lower-case.
     */
    public static final String MODEL_ENTRY = "model.json";
    public static final String TEXTURE_ENTRY = "texture.png";

    private TabulaTblReader() {}

    /** The model's notes, in order; notes that are not strings are skipped. */
    public static List<String> readNotes(InputStream in) throws IOException {
        JsonObject model = readModelJson(in);
        List<String> notes = new ArrayList<>();
        if (model.has("notes") && model.get("notes").isJsonArray()) {
            for (JsonElement note : model.getAsJsonArray("notes")) {
                // Numbers and booleans are primitives too and are added as their text; only
                // objects, arrays and JSON nulls are skipped.
                if (note.isJsonPrimitive()) notes.add(note.getAsString());
            }
        }
        return notes;
    }

    public static TabulaHatModelData readModel(InputStream in) throws IOException {
        JsonObject model = readModelJson(in);
        // Gson reports bad shapes and numbers with unchecked exceptions; wrapping them gives
        // callers one checked failure for a bad file.
        try {
            // A missing size falls back to 64 by 32.
            int texW = intOf(model, "textureWidth", 64);
            int texH = intOf(model, "textureHeight", 32);
            return new TabulaHatModelData(texW, texH, bones(model, "bones"));
        } catch (RuntimeException e) {
            throw new IOException("Malformed " + MODEL_ENTRY + ": " + e.getMessage(), e);
        }
    }

    /** The PNG bytes of the model's texture. */
    public static byte[] readTexture(InputStream in) throws IOException {
        // The zip stream is not closed, because closing it would close the caller's stream. Each
        // call needs a stream at the start of the zip.
        ZipInputStream zip = new ZipInputStream(in);
        byte[] firstPng = null;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) continue;
            String name = simpleName(entry.getName());
            // texture.png wins even if another PNG came first, so the scan goes on after a first
            // PNG is kept. For example, a.png then texture.png returns texture.png.
            if (name.equals(TEXTURE_ENTRY)) {
                return zip.readAllBytes();
            }
            // Only the first other PNG is kept. Matching ignores case and folders.
            if (firstPng == null && name.endsWith(".png")) {
                firstPng = zip.readAllBytes();
            }
        }
        if (firstPng == null) {
            throw new IOException("No texture in .tbl");
        }
        return firstPng;
    }

    private static JsonObject readModelJson(InputStream in) throws IOException {
        // A null stream fails the same way as a missing entry.
        if (in == null) throw new IOException("No .tbl stream");
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // The first model.json in any folder is used.
            if (!entry.isDirectory() && simpleName(entry.getName()).equals(MODEL_ENTRY)) {
                String json = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                try {
                    // A top-level value that is not an object throws here too and is wrapped.
                    return JsonParser.parseString(json).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new IOException("Malformed " + MODEL_ENTRY + ": " + e.getMessage(), e);
                }
            }
        }
        throw new IOException("No " + MODEL_ENTRY + " in .tbl");
    }

    private static List<TabulaHatModelData.Bone> bones(JsonObject owner, String key) {
        List<TabulaHatModelData.Bone> bones = new ArrayList<>();
        if (owner.has(key) && owner.get(key).isJsonArray()) {
            for (JsonElement element : owner.getAsJsonArray(key)) {
                // A bone that is not an object throws, and readModel reports it as malformed.
                // Children are read by recursion, so nesting depth is limited by the stack.
                bones.add(bone(element.getAsJsonObject()));
            }
        }
        return bones;
    }

    private static TabulaHatModelData.Bone bone(JsonObject json) {
        float[] pivot = vec3(json, "pivot");
        float[] rotation = vec3(json, "rotation");
        int texW = 0;
        int texH = 0;
        if (json.has("textureSize") && json.get("textureSize").isJsonArray()) {
            JsonArray size = json.getAsJsonArray("textureSize");
            // Missing entries stay 0, which means the bone uses the model's texture size.
            texW = size.size() > 0 ? size.get(0).getAsInt() : 0;
            texH = size.size() > 1 ? size.get(1).getAsInt() : 0;
        }
        List<TabulaHatModelData.Cube> cubes = new ArrayList<>();
        if (json.has("cubes") && json.get("cubes").isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray("cubes")) {
                cubes.add(cube(element.getAsJsonObject()));
            }
        }
        return new TabulaHatModelData.Bone(
                json.has("name") ? json.get("name").getAsString() : "",
                pivot[0], pivot[1], pivot[2],
                (float) Math.toRadians(rotation[0]),
                (float) Math.toRadians(rotation[1]),
                (float) Math.toRadians(rotation[2]),
                boolOf(json, "mirror", false),
                boolOf(json, "visible", true),
                texW, texH, cubes, bones(json, "children"));
    }

    private static TabulaHatModelData.Cube cube(JsonObject json) {
        float[] origin = vec3(json, "origin");
        float[] size = vec3(json, "size");
        float[] inflate;
        // A single number inflates all three axes alike: 0.5 gives {0.5, 0.5, 0.5}.
        if (json.has("inflate") && json.get("inflate").isJsonPrimitive()) {
            float all = json.get("inflate").getAsFloat();
            inflate = new float[]{all, all, all};
        } else {
            inflate = vec3(json, "inflate");
        }
        int u = 0;
        int v = 0;
        if (json.has("uv") && json.get("uv").isJsonArray()) {
            JsonArray uv = json.getAsJsonArray("uv");
            u = uv.size() > 0 ? uv.get(0).getAsInt() : 0;
            v = uv.size() > 1 ? uv.get(1).getAsInt() : 0;
        }
        return new TabulaHatModelData.Cube(origin[0], origin[1], origin[2],
                size[0], size[1], size[2], inflate[0], inflate[1], inflate[2],
                u, v, boolOf(json, "mirror", false));
    }

    private static float[] vec3(JsonObject json, String key) {
        float[] out = new float[3];
        if (json.has(key) && json.get(key).isJsonArray()) {
            JsonArray array = json.getAsJsonArray(key);
            // A short array leaves the rest at 0 and extra elements are ignored: [1, 2] gives {1,
            // 2, 0}.
            for (int i = 0; i < 3 && i < array.size(); i++) {
                out[i] = array.get(i).getAsFloat();
            }
        }
        return out;
    }

    private static int intOf(JsonObject json, String key, int fallback) {
        // A non-numeric string throws NumberFormatException, which readModel wraps.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsInt() : fallback;
    }

    private static boolean boolOf(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }

    private static String simpleName(String entryName) {
        // Backslash separators are normalised and ROOT casing keeps matching independent of the
        // default locale: "models\Texture.PNG" gives "texture.png".
        String name = entryName.replace('\\', '/');
        int slash = name.lastIndexOf('/');
        return (slash < 0 ? name : name.substring(slash + 1)).toLowerCase(Locale.ROOT);
    }
}
