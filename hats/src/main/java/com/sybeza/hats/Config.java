package com.sybeza.hats;

import com.sybeza.hats.common.hat.GuiStyle;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.hatstand.HatStandGuiStyle;
import com.sybeza.hats.common.spawn.MobHatPolicy;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod's settings, kept in static fields that the rest of the mod reads directly. They are
 * loaded from and saved to {@code hats.properties} in the game's config folder; every setter
 * changes the value in memory only, and {@link #save()} writes the file.
 */
public final class Config {

    /**
     * Resolved against the game's config folder in file(); load and save both use this one path.
     */
    private static final String FILE_NAME = "hats.properties";
    /** Prefix of the per-mob toggle entries in the file, followed by the mob's registry key. */
    private static final String MOB_PREFIX = "mobHats.";

    /** Mobs that can spawn wearing a hat, in the order the config screen lists them. */
    public static final List<EntityType<?>> HAT_MOB_TYPES = List.of(
            EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER,
            EntityType.ZOMBIFIED_PIGLIN, EntityType.SKELETON, EntityType.STRAY, EntityType.WITHER_SKELETON,
            EntityType.CREEPER, EntityType.ENDERMAN, EntityType.PIGLIN, EntityType.PIGLIN_BRUTE,
            EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.VILLAGER,
            EntityType.WANDERING_TRADER, EntityType.IRON_GOLEM, EntityType.PIG, EntityType.COW,
            EntityType.SHEEP, EntityType.CHICKEN, EntityType.SQUID, EntityType.GLOW_SQUID,
            EntityType.ENDER_DRAGON, EntityType.WITHER);

    /** Boss mobs; they only get hats while {@link #bossMobHats} is on. */
    private static final List<EntityType<?>> BOSS_HAT_MOB_TYPES = List.of(EntityType.ENDER_DRAGON, EntityType.WITHER);

    /** Per-mob "may spawn with a hat" toggles, keyed by {@link #mobKey}; every hat mob starts on. */
    public static final Map<String, Boolean> MOB_HAT_TOGGLES = new LinkedHashMap<>();

    static {
        // Every listed mob gets a toggle that starts on, so load() has a key to look up for each
        // of them. The LinkedHashMap keeps the order of HAT_MOB_TYPES when iterating.
        for (EntityType<?> type : HAT_MOB_TYPES) {
            // mobKey reads the entity registry, so these types must be registered by the time
            // Config is first loaded.
            MOB_HAT_TOGGLES.put(mobKey(type), true);
        }
    }

    /**
     * These initial values are the defaults. load() passes each current value as the fallback, so
     * a key missing from the file keeps it.
     */
    public static HatMode hatMode = HatMode.HUNTING;
    public static GuiStyle guiStyle = GuiStyle.MODERN;
    public static HatStandGuiStyle hatStandGuiStyle = HatStandGuiStyle.MODERN;
    public static boolean showWelcomeMessage = true;
    public static boolean showRarityColorsEverywhere = false;
    /** A mob that kills a hat wearer takes over the hat when it has none. */
    public static boolean mobHatTakeover = true;
    /**
     * Checked in canMobSpawnWithHats on top of the dragon's and wither's own toggles. Both must be
     * on for a boss to get a hat.
     */
    public static boolean bossMobHats = true;
    public static boolean preventUndeadFire = true;
    public static boolean disableContributorHats = false;
    /** Launched hats may replace the hat a player is wearing. */
    public static boolean hatLauncherReplacesPlayerHat = false;
    /** A player whose hat is replaced by a launched hat keeps the old one in their hat inventory. */
    public static boolean hatLauncherDoesNotRemoveHatFromInventory = true;
    public static boolean hatUnlockAnnouncement = true;
    /** Chance, from 0 to 1, that a hat mob spawns wearing a hat. */
    public static double mobHatSpawnChance = 0.1;
    /** Ticks a launched hat flies before it disappears. */
    public static int hatEntityLifespan = 200;

    private Config() {}

    /** The key a mob type is stored under: its registry id, e.g. {@code minecraft:zombie}. */
    public static String mobKey(EntityType<?> type) {
        // The file key is MOB_PREFIX plus this id, e.g. mobHats.minecraft:zombie. Properties
        // escapes the colon when storing and unescapes it when loading.
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    public static boolean isBossHatMob(EntityType<?> type) {
        return BOSS_HAT_MOB_TYPES.contains(type);
    }

    /** True when the mob's toggle is on and, for a boss, boss mob hats are enabled. */
    public static boolean canMobSpawnWithHats(EntityType<?> type) {
        Boolean enabled = MOB_HAT_TOGGLES.get(mobKey(type));
        // A type outside HAT_MOB_TYPES has no entry and gives null here. The null check keeps
        // unboxing from throwing and means such a mob never spawns with a hat.
        return enabled != null && enabled && (!isBossHatMob(type) || bossMobHats);
    }

    /**
     * Whether a mob may wear a hat at all, e.g. one fired from the hat launcher. Mobs with a
     * toggle follow it (a toggled-off mob has its hat stripped); mobs without one may wear hats.
     */
    public static boolean canMobWearHats(EntityType<?> type) {
        // Only mobs without an entry skip the toggle check. Once a type is in the map, it follows
        // its toggle and the boss rule.
        return !MOB_HAT_TOGGLES.containsKey(mobKey(type)) || canMobSpawnWithHats(type);
    }

    public static void setHatMode(HatMode value) {
        hatMode = value;
    }

    public static void setGuiStyle(GuiStyle value) {
        guiStyle = value;
    }

    public static void setHatStandGuiStyle(HatStandGuiStyle value) {
        hatStandGuiStyle = value;
    }

    public static void setShowWelcomeMessage(boolean value) {
        showWelcomeMessage = value;
    }

    public static void setShowRarityColorsEverywhere(boolean value) {
        showRarityColorsEverywhere = value;
    }

    public static void setMobHatTakeover(boolean value) {
        mobHatTakeover = value;
    }

    /** Boss hats change which mobs may wear hats, so loaded mobs are re-checked. */
    public static void setBossMobHats(boolean value) {
        bossMobHats = value;
        MobHatPolicy.applyToLoadedWorlds();
    }

    public static void setPreventUndeadFire(boolean value) {
        preventUndeadFire = value;
    }

    public static void setDisableContributorHats(boolean value) {
        disableContributorHats = value;
    }

    public static void setHatLauncherReplacesPlayerHat(boolean value) {
        hatLauncherReplacesPlayerHat = value;
    }

    /** Shown as "keeps inventory hat"; stored in {@link #hatLauncherDoesNotRemoveHatFromInventory}. */
    public static void setHatLauncherKeepsInventoryHat(boolean value) {
        hatLauncherDoesNotRemoveHatFromInventory = value;
    }

    public static void setHatUnlockAnnouncement(boolean value) {
        hatUnlockAnnouncement = value;
    }

    public static void setMobHatSpawnChance(double value) {
        // Clamped into 0 to 1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0. load() also goes through
        // here.
        mobHatSpawnChance = Math.max(0.0, Math.min(1.0, value));
    }

    /** Turns one mob's toggle on or off and re-checks the loaded mobs. */
    public static void setMobHatEnabled(EntityType<?> type, boolean enabled) {
        // A type outside HAT_MOB_TYPES gains an entry here. From then on canMobWearHats follows
        // its toggle, and save() and load() include it.
        MOB_HAT_TOGGLES.put(mobKey(type), enabled);
        MobHatPolicy.applyToLoadedWorlds();
    }

    /** Turns every mob's toggle on or off and re-checks the loaded mobs. */
    public static void setAllMobHats(boolean enabled) {
        // Only changes existing entries; no mob gains a toggle this way.
        MOB_HAT_TOGGLES.replaceAll((key, old) -> enabled);
        MobHatPolicy.applyToLoadedWorlds();
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /** Reads the config file; a missing file is written with the defaults. */
    public static void load() {
        Path path = file();
        // On first start, the in-memory defaults are written out and nothing is read.
        if (!Files.exists(path)) {
            save();
            return;
        }
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            props.load(reader);
        } catch (IOException e) {
            // A read failure keeps every current value and leaves the file as it is.
            Hats.LOGGER.error("Could not read config {}", path, e);
            return;
        }
        hatMode = enumValue(props, "hatMode", HatMode.class, hatMode);
        guiStyle = enumValue(props, "guiStyle", GuiStyle.class, guiStyle);
        hatStandGuiStyle = enumValue(props, "hatStandGuiStyle", HatStandGuiStyle.class, hatStandGuiStyle);
        showWelcomeMessage = bool(props, "showWelcomeMessage", showWelcomeMessage);
        showRarityColorsEverywhere = bool(props, "showRarityColorsEverywhere", showRarityColorsEverywhere);
        mobHatTakeover = bool(props, "mobHatTakeover", mobHatTakeover);
        bossMobHats = bool(props, "bossMobHats", bossMobHats);
        preventUndeadFire = bool(props, "preventUndeadFire", preventUndeadFire);
        disableContributorHats = bool(props, "disableContributorHats", disableContributorHats);
        hatLauncherReplacesPlayerHat = bool(props, "hatLauncherReplacesPlayerHat", hatLauncherReplacesPlayerHat);
        hatLauncherDoesNotRemoveHatFromInventory = bool(props, "hatLauncherDoesNotRemoveHatFromInventory",
                hatLauncherDoesNotRemoveHatFromInventory);
        hatUnlockAnnouncement = bool(props, "hatUnlockAnnouncement", hatUnlockAnnouncement);
        // Both numbers share one try, so a bad spawn chance also skips reading the lifespan.
        // Double.parseDouble ignores surrounding whitespace by itself, but Integer.parseInt does
        // not, hence the trim.
        try {
            setMobHatSpawnChance(Double.parseDouble(props.getProperty("mobHatSpawnChance", String.valueOf(mobHatSpawnChance))));
            hatEntityLifespan = Integer.parseInt(props.getProperty("hatEntityLifespan", String.valueOf(hatEntityLifespan)).trim());
        } catch (NumberFormatException e) {
            Hats.LOGGER.warn("Bad number in config {}: {}", path, e.getMessage());
        }
        // Only mobs the mod knows get a toggle; unknown keys in the file are ignored.
        for (String key : MOB_HAT_TOGGLES.keySet()) {
            // Replacing the value of an existing key is not a structural change, so this does not
            // disturb the keySet iteration.
            MOB_HAT_TOGGLES.put(key, bool(props, MOB_PREFIX + key, MOB_HAT_TOGGLES.get(key)));
        }
        Hats.LOGGER.info("Loaded config {}", path);
    }

    /** Writes every setting to the config file. */
    public static void save() {
        Path path = file();
        Properties props = new Properties();
        // Written as the constant name, which enumValue reads back without regard to case.
        props.setProperty("hatMode", hatMode.name());
        props.setProperty("guiStyle", guiStyle.name());
        props.setProperty("hatStandGuiStyle", hatStandGuiStyle.name());
        props.setProperty("showWelcomeMessage", String.valueOf(showWelcomeMessage));
        props.setProperty("showRarityColorsEverywhere", String.valueOf(showRarityColorsEverywhere));
        props.setProperty("mobHatTakeover", String.valueOf(mobHatTakeover));
        props.setProperty("bossMobHats", String.valueOf(bossMobHats));
        props.setProperty("preventUndeadFire", String.valueOf(preventUndeadFire));
        props.setProperty("disableContributorHats", String.valueOf(disableContributorHats));
        props.setProperty("hatLauncherReplacesPlayerHat", String.valueOf(hatLauncherReplacesPlayerHat));
        props.setProperty("hatLauncherDoesNotRemoveHatFromInventory", String.valueOf(hatLauncherDoesNotRemoveHatFromInventory));
        props.setProperty("hatUnlockAnnouncement", String.valueOf(hatUnlockAnnouncement));
        props.setProperty("mobHatSpawnChance", String.valueOf(mobHatSpawnChance));
        props.setProperty("hatEntityLifespan", String.valueOf(hatEntityLifespan));
        for (Map.Entry<String, Boolean> entry : MOB_HAT_TOGGLES.entrySet()) {
            props.setProperty(MOB_PREFIX + entry.getKey(), String.valueOf(entry.getValue()));
        }
        try {
            // Creates the config folder if it is absent; an existing folder is left as it is.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // Properties.store writes the comment and a timestamp line as headers. Keys come
                // out in hash order, not the order set here.
                props.store(writer, "Hats config");
            }
        } catch (IOException e) {
            // A write failure is only logged; the values in memory are kept.
            Hats.LOGGER.error("Could not write config {}", path, e);
        }
    }

    private static boolean bool(Properties props, String key, boolean fallback) {
        String value = props.getProperty(key);
        // Anything other than "true", ignoring case, reads as false, e.g. "yes" gives false. A
        // missing key keeps the fallback.
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    private static <E extends Enum<E>> E enumValue(Properties props, String key, Class<E> type, E fallback) {
        String value = props.getProperty(key);
        if (value == null) return fallback;
        try {
            // Case-insensitive after trimming, e.g. " modern " gives MODERN.
            return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Hats.LOGGER.warn("Unknown {} '{}' in config, using {}", key, value, fallback);
            return fallback;
        }
    }
}
