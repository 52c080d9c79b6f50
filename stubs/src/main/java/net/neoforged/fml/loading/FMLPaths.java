// Stand-in for the loader's folders: game dir from system property hats.gameDir (default ./run), config below it.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path dir = Path.of(System.getProperty("hats.gameDir", "run")).toAbsolutePath().normalize();
        if (!relative.isEmpty()) {
            dir = dir.resolve(relative);
        }
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
