package com.sybeza.hats.client.gui.modern;

import com.sybeza.hats.Hats;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The local player's favourite hats, by hat id string, kept in a file in the config folder with
 * one id per line so they survive restarts and are shared by both hat menus.
 */
public final class ClientFavourites {
    private static final String FILE_NAME = "hats-favourites.txt";

    // Null until first read from disk.
    private static Set<String> favourites;

    private ClientFavourites() {}

    public static boolean isFavourite(String hatId) {
        return hatId != null && loaded().contains(hatId);
    }

    /** Adds or removes the hat and writes the file at once. */
    public static void toggle(String hatId) {
        if (hatId == null || hatId.isEmpty()) {
            return;
        }
        Set<String> set = loaded();
        // remove returns false when the id was absent, so one lookup both clears a favourite and,
        // failing that, adds it.
        if (!set.remove(hatId)) {
            set.add(hatId);
        }
        save(set);
    }

    private static Set<String> loaded() {
        if (favourites == null) {
            // LinkedHashSet keeps the file's order and collapses duplicate lines. If reading
            // fails, this empty set stays cached and the file is not read again.
            favourites = new LinkedHashSet<>();
            Path path = file();
            if (Files.exists(path)) {
                try {
                    List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
                    for (String line : lines) {
                        // Trimmed and blank lines skipped, so stray whitespace or empty lines
                        // never become ids.
                        String id = line.trim();
                        if (!id.isEmpty()) {
                            favourites.add(id);
                        }
                    }
                } catch (IOException e) {
                    Hats.LOGGER.error("Could not read favourite hats {}", path, e);
                }
            }
        }
        return favourites;
    }

    private static void save(Set<String> set) {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            // Rewrites the whole file, one id per line, in set order.
            Files.write(path, set, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Hats.LOGGER.error("Could not write favourite hats {}", path, e);
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }
}
