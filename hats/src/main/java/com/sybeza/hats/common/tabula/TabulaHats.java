package com.sybeza.hats.common.tabula;

import com.sybeza.hats.Hats;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatRarity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModFileInfo;

/**
 * The Tabula side of the catalog: reads the catalog's {@code .tbl} hats live, parsing just enough
 * of each to classify it (accessory vs parent, rarity, cull), so no generated manifest is needed.
 *
 * <ul>
 *   <li>A regular hat keeps its name and a stable id derived from it.</li>
 *   <li>An accessory (marked {@code hats-accessory: <parentTblName>}) attaches to its parent's
 *       {@code accessories} list and is not returned as a root.</li>
 * </ul>
 */
public final class TabulaHats {

    /** Tabula hats live under {@code assets/hats/legacy_tabula/hats/}. */
    public static final String ROOT = "assets/hats/legacy_tabula/hats";

    // Weights per rarity, in HatRarity order (sum = 50).
    private static final int[] RARITY_WEIGHTS = {21, 13, 8, 5, 3};
    private static final HatRarity[] RARITIES = HatRarity.values();

    private static final Map<String, TabulaHatDefinition> BY_ID = new LinkedHashMap<>();
    private static Path HATS_ROOT;

    private TabulaHats() {}

    /**
     * Scan the catalog and build the runtime definitions (roots + accessories in a nested tree).
     * Every claimed id is added to {@code reservedIds}; a hat whose name collides with a reserved
     * id gets a {@code classic_} id instead.
     */
    public static List<TabulaHatDefinition> discover(Set<String> reservedIds) {
        // Cleared so a second discover starts fresh; ids from the caller's reserved set persist,
        // though, and a rerun with the same set will push every hat onto classic_ ids.
        BY_ID.clear();
        // Located before listing because the directory fallback in listTblRelatives reads
        // HATS_ROOT.
        HATS_ROOT = locateRoot();
        List<String> relatives = listTblRelatives();
        if (relatives.isEmpty()) {
            Hats.LOGGER.warn("legacy_tabula hats folder not found");
            return List.of();
        }

        Set<String> reservedCompact = new HashSet<>();
        for (String r : reservedIds) reservedCompact.add(compact(r));

        // Pass 1: read notes, classify, and register every catalog hat by id.
        List<TabulaHatDefinition> accessories = new ArrayList<>();
        for (String relative : relatives) {
            String tblName = tblFileName(relative);
            // An unreadable file is still registered, as a plain non-accessory with default rarity
            // and cull.
            List<String> notes = List.of();
            try {
                notes = readNotes(relative);
            } catch (IOException e) {
                Hats.LOGGER.warn("Could not read notes for tabula hat {}", relative);
            }

            // noteValue takes the first non-empty match; noteValues keeps every one in order.
            String accessoryFor = noteValue(notes, "hats-accessory:");
            String accessoryParent = noteValue(notes, "hats-accessory-parent:");
            List<String> layers = noteValues(notes, "hats-accessory-layer:");
            List<String> hideParts = noteValues(notes, "hats-accessory-hide-parent-part:");
            boolean accessory = accessoryFor != null;
            // Collision check on the compacted form, so "Top Hat" also collides with a reserved
            // "tophat" or "top-hat".
            boolean nameTaken = reservedCompact.contains(compact(tblName));
            String preferred = snake(tblName);

            // Non-accessories keep their exact name unless it collides with a reserved id, in
            // which case they are prefixed with "Classic ". Accessories get their own derived id.
            String id;
            String display;
            if (accessory) {
                id = uniqueAccessoryId(preferred, snake(accessoryFor));
                display = tblName;
            } else if (nameTaken || !isFree(preferred, reservedIds)) {
                id = uniqueParentId("classic_" + preferred, reservedIds);
                display = "Classic " + tblName;
            } else {
                id = preferred;
                display = tblName;
            }
            // Added as each hat is seen, so later hats in this loop see it as taken; the caller's
            // set is mutated.
            reservedIds.add(id);

            HatRarity rarity = rarityFrom(notes, relative, id);
            Boolean cull = cullFrom(notes);
            TabulaHatDefinition def = new TabulaHatDefinition(id, tblName, relative, display, rarity, cull,
                    accessoryFor, accessoryParent, layers, hideParts);
            BY_ID.put(id, def);
            if (accessory) accessories.add(def);
        }

        // Pass 2: every non-accessory is a root. Nest accessories under their root.
        List<TabulaHatDefinition> parents = new ArrayList<>();
        for (TabulaHatDefinition def : BY_ID.values()) {
            if (!def.isAccessory()) parents.add(def);
        }
        for (TabulaHatDefinition parent : parents) {
            attachAccessories(parent, accessories, parent.tblName);
        }
        // Any accessory whose root never matched is warned about, not dropped.
        for (TabulaHatDefinition leftover : accessories) {
            Hats.LOGGER.warn("Accessory '{}' could not find its parent '{}'", leftover.tblName, leftover.accessoryFor);
        }
        // Accessory count includes unattached leftovers.
        Hats.LOGGER.info("Discovered {} legacy tabula hats ({} accessories)", parents.size(), BY_ID.size() - parents.size());
        return parents;
    }

    /** The definition registered under a hat id, whether it is a root or an accessory. */
    public static TabulaHatDefinition get(String id) {
        return BY_ID.get(id);
    }

    /** The Tabula definition behind a stack, or null if it is not a Tabula hat or empty. */
    public static TabulaHatDefinition from(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem hat && hat.isTabula()
                ? BY_ID.get(hat.getHatId()) : null;
    }

    /** Whether the stack holds one of the legacy Tabula hats. */
    public static boolean isTabula(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof HatItem hat && hat.isTabula();
    }

    public static Iterable<String> ids() {
        return BY_ID.keySet();
    }

    /**
     * Open a bundled {@code .tbl}, relative to the catalog root (e.g. {@code
     * "Santa Claus/Hat.tbl"}). Reads through the jar contents first, then falls back to the
     * located catalog directory.
     */
    public static InputStream open(String relativePath) throws IOException {
        // Backslashes normalised so Windows-style relative paths match jar entry names.
        String full = ROOT + "/" + relativePath.replace('\\', '/');
        JarContents contents = modContents();
        if (contents != null) {
            InputStream in = contents.openFile(full);
            // A null from the jar falls through to the directory path; the result may still be
            // null, and callers must check it.
            if (in != null) return in;
        }
        Path path = resolve(relativePath);
        return path != null && Files.isRegularFile(path) ? Files.newInputStream(path) : null;
    }

    /** Read the notes of one catalog {@code .tbl} relative path. */
    private static List<String> readNotes(String relative) throws IOException {
        try (InputStream in = open(relative)) {
            // A missing file reads as having no notes.
            if (in == null) return List.of();
            return TabulaTblReader.readNotes(in);
        }
    }

    /** Enumerate every catalog {@code .tbl} as a path relative to the catalog root. */
    private static List<String> listTblRelatives() {
        List<String> relatives = new ArrayList<>();
        JarContents contents = modContents();
        if (contents != null) {
            String prefix = ROOT + "/";
            contents.visitContent(prefix, (path, resource) -> {
                // The prefix check is repeated because visited paths are not assumed to be limited
                // to the prefix.
                if (path.startsWith(prefix) && path.endsWith(".tbl")) {
                    relatives.add(path.substring(prefix.length()));
                }
            });
        }
        // Directory walk only runs when the jar listing gave nothing, e.g. running from an
        // unpacked dev layout.
        if (relatives.isEmpty() && HATS_ROOT != null && Files.exists(HATS_ROOT)) {
            try (Stream<Path> walk = Files.walk(HATS_ROOT)) {
                walk.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(".tbl"))
                        .sorted().map(TabulaHats::relativePath).forEach(relatives::add);
            } catch (IOException e) {
                throw new RuntimeException("Failed to scan legacy tabula hats", e);
            }
        }
        // Sorted so id assignment, and thus collision suffixes, are the same on every run
        // regardless of listing order.
        relatives.sort(String::compareTo);
        return relatives;
    }

    private static JarContents modContents() {
        try {
            IModFileInfo info = ModList.get().getModFileById("hats");
            return info == null ? null : info.getFile().getContents();
        } catch (Exception e) {
            Hats.LOGGER.warn("Could not read hats mod jar", e);
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Path resolution
    // ------------------------------------------------------------------------------------------

    /** Resolve a catalog-relative path (e.g. {@code "Santa Claus/Hat.tbl"}) to a real {@link Path}. */
    public static Path resolve(String relativePath) {
        // Lazily located so open() works even before discover has run.
        if (HATS_ROOT == null) HATS_ROOT = locateRoot();
        if (HATS_ROOT == null) return null;
        Path resolved = HATS_ROOT;
        // Empty segments from leading, doubled or trailing slashes are skipped.
        for (String part : relativePath.replace('\\', '/').split("/")) {
            if (!part.isEmpty()) resolved = resolved.resolve(part);
        }
        return resolved;
    }

    // ------------------------------------------------------------------------------------------
    // Id + path derivation (deterministic)
    // ------------------------------------------------------------------------------------------

    /**
     * The registry id for a catalog relative path: the snake_cased hat name, falling back to a
     * {@code classic_}-prefixed id only on a collision.
     */
    public static String uniqueId(String relative, Set<String> reserved) {
        String preferred = snake(tblFileName(relative));
        if (isFree(preferred, reserved)) return preferred;
        return uniqueParentId("classic_" + preferred, reserved);
    }

    /**
     * Claim a root id, appending a numeric suffix if the name is already taken. Never used for
     * accessories — see {@link #uniqueAccessoryId}.
     */
    private static String uniqueParentId(String preferred, Set<String> reserved) {
        // Suffix starts at 2: "classic_top_hat", then "classic_top_hat_2", "_3", and so on.
        if (isFree(preferred, reserved)) return preferred;
        int n = 2;
        String candidate;
        do {
            candidate = preferred + "_" + n++;
        } while (!isFree(candidate, reserved));
        return candidate;
    }

    /**
     * An id for a pure accessory: plain {@code beta_armor} when free, else prefixed with the
     * parent's snake name ({@code santa_beta_armor}), then a numeric suffix if still taken.
     */
    private static String uniqueAccessoryId(String preferred, String parentSnake) {
        // The empty set means only ids registered in this pass are checked, not the caller's
        // reserved ids, so an accessory may share a name with a reserved id. Accessory ids come
        // out in relative-path order, so the first "beta_armor" keeps the plain name.
        if (isFree(preferred, java.util.Collections.emptySet()) && !BY_ID.containsKey(preferred)) {
            return preferred;
        }
        String withParent = parentSnake + "_" + preferred;
        // Unlike parent ids this checks only BY_ID; on repeat collisions the suffix starts at 2,
        // e.g. santa_beta_armor_2.
        if (!BY_ID.containsKey(withParent)) return withParent;
        int n = 2;
        String candidate;
        do {
            candidate = withParent + "_" + n++;
        } while (BY_ID.containsKey(candidate));
        return candidate;
    }

    /** Hang the matching accessories under their parent, recursively, removing them from the candidates. */
    private static void attachAccessories(TabulaHatDefinition parent, List<TabulaHatDefinition> candidates, String rootName) {
        List<TabulaHatDefinition> claimed = new ArrayList<>();
        for (TabulaHatDefinition candidate : candidates) {
            if (!rootName.equals(candidate.accessoryFor)) continue;
            // With no hats-accessory-parent note the accessory hangs directly under the root.
            boolean parentMatch = candidate.accessoryParent == null || candidate.accessoryParent.equals(parent.tblName);
            if (parentMatch) {
                parent.accessories.add(candidate);
                claimed.add(candidate);
            }
        }
        candidates.removeAll(claimed);
        // Recurses into children already present, so accessories that name another accessory as
        // accessoryParent nest below it; rootName stays the top root's tbl name at every depth.
        // Each candidate is claimed once, since claimed ones are removed before recursing.
        for (TabulaHatDefinition accessory : parent.accessories) attachAccessories(accessory, candidates, rootName);
    }

    private static String tblFileName(String relative) {
        String noExt = stripTbl(relative);
        int slash = noExt.lastIndexOf('/');
        return slash < 0 ? noExt : noExt.substring(slash + 1);
    }

    /**
     * Keeps only ASCII letters and digits, lowercased: "Santa's Hat!" becomes "santashat".
     */
    private static String compact(String value) {
        StringBuilder out = new StringBuilder(value.length());
        String lower = value.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) out.append(c);
        }
        return out.toString();
    }

    private static String noteValue(List<String> notes, String prefix) {
        for (String note : notes) {
            if (note.startsWith(prefix)) {
                String value = note.substring(prefix.length()).trim();
                // Blank values are skipped so a later note with the same prefix can supply one.
                if (!value.isEmpty()) return value;
            }
        }
        return null;
    }

    private static List<String> noteValues(List<String> notes, String prefix) {
        List<String> values = new ArrayList<>();
        for (String note : notes) {
            if (note.startsWith(prefix)) {
                String value = note.substring(prefix.length()).trim();
                if (!value.isEmpty()) values.add(value);
            }
        }
        return values;
    }

    /** snake_case the path's segments, optionally folding a duplicated final segment. */
    private static String snakePath(String relative, boolean dropDuplicateLast) {
        String noExt = stripTbl(relative);
        String[] parts = noExt.split("/");
        List<String> snakes = new ArrayList<>();
        for (String part : parts) {
            String snake = snake(part);
            if (!snake.isEmpty()) snakes.add(snake);
        }
        // Folds "Top Hat/Top Hat.tbl" to "top_hat" instead of "top_hat_top_hat".
        if (dropDuplicateLast && snakes.size() >= 2
                && snakes.get(snakes.size() - 1).equals(snakes.get(snakes.size() - 2))) {
            snakes.remove(snakes.size() - 1);
        }
        String joined = String.join("_", snakes);
        // Falls back to "hat" so the result is never empty.
        return joined.isEmpty() ? "hat" : joined;
    }

    private static String snake(String raw) {
        // Apostrophes are removed rather than turned into separators: "Santa's Hat" becomes
        // "santas_hat".
        String lower = raw.toLowerCase(Locale.ROOT).replace("'", "");
        StringBuilder out = new StringBuilder(lower.length());
        boolean underscore = false;
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                out.append(c);
                underscore = false;
            } else if (!underscore && out.length() > 0) {
                out.append('_');
                underscore = true;
            }
        }
        int len = out.length();
        // Only one trailing underscore can exist, since runs are collapsed.
        if (len > 0 && out.charAt(len - 1) == '_') out.setLength(len - 1);
        return out.toString();
    }

    private static boolean isFree(String id, Set<String> reserved) {
        return id != null && !id.isEmpty() && !reserved.contains(id) && !BY_ID.containsKey(id);
    }

    private static String stripTbl(String relative) {
        String path = relative.replace('\\', '/');
        // Extension match ignores case, but the remaining path keeps its case.
        return path.toLowerCase(Locale.ROOT).endsWith(".tbl") ? path.substring(0, path.length() - 4) : path;
    }

    private static String relativePath(Path tbl) {
        String relative = HATS_ROOT.relativize(tbl).toString().replace('\\', '/');
        while (relative.startsWith("/")) relative = relative.substring(1);
        return relative;
    }

    // ------------------------------------------------------------------------------------------
    // Rarity + cull
    // ------------------------------------------------------------------------------------------

    /** {@code hats-rarity:} wins, else {@code contributors/…} is Legendary, else the seeded roll. */
    private static HatRarity rarityFrom(List<String> notes, String relative, String id) {
        for (String note : notes) {
            if (note.startsWith("hats-rarity:")) {
                // The first hats-rarity note wins even when its value is blank.
                return HatRarity.fromString(note.substring("hats-rarity:".length()).trim());
            }
        }
        // Checked against the relative path, so only top-level "contributors" folders count, in
        // any case.
        if (relative.replace('\\', '/').toLowerCase(Locale.ROOT).startsWith("contributors/")) {
            return HatRarity.LEGENDARY;
        }
        return seededRarity(id);
    }

    /** The {@code hats-cull:} note as true/false, or null if absent (a caller default applies). */
    private static Boolean cullFrom(List<String> notes) {
        for (String note : notes) {
            if (note.startsWith("hats-cull:")) {
                String v = note.substring("hats-cull:".length()).trim().toLowerCase(Locale.ROOT);
                // Values other than true or false are ignored and the scan continues.
                if ("true".equals(v) || "false".equals(v)) return "true".equals(v);
            }
        }
        return null;
    }

    /** A {@code Random(abs(hashCode) * 154041013L)} roll weighted by {@code RARITY_WEIGHTS}. */
    private static HatRarity seededRarity(String id) {
        // Math.abs of the int hash widened to long, so Integer.MIN_VALUE stays positive; the seed
        // depends only on the id, so the same id always rolls the same rarity across runs.
        long seed = Math.abs((long) id.hashCode()) * 154041013L;
        Random rand = new Random(seed);
        double chance = rand.nextDouble();
        int total = 0;
        for (int weight : RARITY_WEIGHTS) total += weight;
        double cumulative = 0.0;
        // Walks cumulative shares 21/50, 34/50, 42/50, 47/50, 50/50; e.g. a roll of 0.70 exceeds
        // 0.68 but not 0.84, giving the third rarity. RARITY_WEIGHTS must stay aligned with
        // HatRarity order and length.
        for (int i = 0; i < RARITIES.length; i++) {
            cumulative += (double) RARITY_WEIGHTS[i] / total;
            if (chance <= cumulative) return RARITIES[i];
        }
        // Reached only if floating-point summing leaves the last cumulative share just under the
        // roll.
        return HatRarity.LEGENDARY;
    }

    // ------------------------------------------------------------------------------------------
    // Root location
    // ------------------------------------------------------------------------------------------

    private static Path locateRoot() {
        try {
            URL url = TabulaHats.class.getClassLoader().getResource(ROOT);
            if (url == null) {
                return modContentPath(ROOT);
            }
            if ("jar".equals(url.getProtocol())) {
                URI uri = url.toURI();
                String uriStr = uri.toString();
                // Everything before "!/" is the jar file URI used as the filesystem key.
                int sep = uriStr.indexOf("!/");
                URI jarUri = URI.create(uriStr.substring(0, sep));
                FileSystem fs;
                try {
                    fs = FileSystems.getFileSystem(jarUri);
                } catch (FileSystemNotFoundException e) {
                    try {
                        fs = FileSystems.newFileSystem(jarUri, Collections.<String, Object>emptyMap());
                    } catch (FileSystemAlreadyExistsException exists) {
                        fs = FileSystems.getFileSystem(jarUri);
                    }
                }
                // The filesystem is kept open for the life of the returned path.
                return fs.getPath(ROOT);
            }
            return Path.of(url.toURI());
        } catch (IOException | URISyntaxException e) {
            Hats.LOGGER.error("Failed to locate legacy tabula hats", e);
            return null;
        }
    }

    private static Path modContentPath(String path) {
        IModFileInfo info = ModList.get().getModFileById("hats");
        if (info == null) return null;
        // Only a root holding the folder as a directory is accepted.
        for (java.nio.file.Path root : info.getFile().getContents().getContentRoots()) {
            java.nio.file.Path candidate = root.resolve(path);
            if (java.nio.file.Files.isDirectory(candidate)) return candidate;
        }
        return null;
    }
}
