// Stand-in for the game's language table: every assets/<namespace>/lang/en_us.json found on the classpath.
package net.minecraft.network.chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Loads only en_us.json from the classpath, with later files overwriting duplicate keys; the game
 * loads the selected language from resource packs over en_us.
 */
final class Language {
    private static Map<String, String> entries;

    private Language() {
    }

    static synchronized String get(String key) {
        if (entries == null) {
            entries = load();
        }
        return entries.get(key);
    }

    private static Map<String, String> load() {
        ClassLoader loader = Language.class.getClassLoader();
        Map<String, String> map = new HashMap<>();
        try {
            for (String namespace : namespaces(loader)) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
        return map;
    }

    /** Names of the folders under assets/ in every classpath directory and jar. */
    private static TreeSet<String> namespaces(ClassLoader loader) throws IOException, URISyntaxException {
        TreeSet<String> names = new TreeSet<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            if (url.getProtocol().equals("file")) {
                File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                for (File dir : dirs == null ? new File[0] : dirs) {
                    names.add(dir.getName());
                }
            } else if (url.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                    String[] parts = it.nextElement().getName().split("/");
                    if (parts.length > 2 && parts[0].equals("assets")) {
                        names.add(parts[1]);
                    }
                }
            }
        }
        return names;
    }
}
