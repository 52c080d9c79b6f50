// Stand-in for the loader's mod list: the loaded mods and their files, filled by the host at start.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModFileInfo;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, IModFileInfo> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Host entry point: records a loaded mod whose files live in the given classpath roots (folders or jars). */
    public synchronized void addMod(String modId, List<Path> roots) {
        JarContents contents = JarContents.ofPaths(roots);
        mods.put(modId, () -> () -> contents);
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public synchronized IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }

    public synchronized Set<String> getModIds() {
        return Set.copyOf(mods.keySet());
    }
}
