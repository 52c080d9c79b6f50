package com.sybeza.hats.common.registry;

import com.sybeza.hats.Hats;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hatstand.HatStandRegistry;
import com.sybeza.hats.common.launcher.HatLauncherRegistry;
import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHats;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one {@link HatItem} per catalog hat: the item-model hats, one per item model
 * definition the mod ships under {@code assets/hats/items/}, and the Tabula hats of the bundled
 * {@code .tbl} catalog. Item-model hats keep their ids; a Tabula hat whose name collides with one
 * gets a {@code classic_} id.
 */
public final class HatItemRegistry {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, "hats");

    /** Item model definitions; each file name is the id of an item-model hat. */
    private static final String ITEM_MODELS = "assets/hats/items";

    /**
     * Filled in registration order, item-model hats before Tabula hats, and getAllHats keeps that
     * order.
     */
    private static final List<DeferredHolder<Item, HatItem>> HATS = new ArrayList<>();

    private HatItemRegistry() {}

    /**
     * Discovers the catalog, registers a hat item for each entry and attaches the register to the
     * mod bus. Must be called once during mod construction.
     */
    public static void register(IEventBus modBus) {
        // The mod's other items also have item models; they are not hats and keep their ids.
        Set<String> otherItems = new HashSet<>();
        // The other registers must already hold their entries when this runs, or their model files
        // would be taken for hats.
        HatStandRegistry.ITEMS.getEntries().forEach(holder -> otherItems.add(holder.getId().getPath()));
        HatLauncherRegistry.ITEMS.getEntries().forEach(holder -> otherItems.add(holder.getId().getPath()));

        List<String> modelHats = new ArrayList<>();
        for (String id : itemModelIds()) {
            if (!otherItems.contains(id)) modelHats.add(id);
        }
        Hats.LOGGER.info("Discovered {} item-model hats", modelHats.size());

        // Tabula discovery gets every id already taken, so a Tabula hat that collides can be given
        // a classic_ id instead.
        Set<String> reserved = new HashSet<>(otherItems);
        reserved.addAll(modelHats);
        List<TabulaHatDefinition> tabulaHats = TabulaHats.discover(reserved);

        for (String id : modelHats) {
            // Each id is captured for its own supplier, which the register calls later when the
            // registry event fires.
            HATS.add(ITEMS.register(id, () -> new HatItem(id)));
        }
        for (TabulaHatDefinition def : tabulaHats) {
            HATS.add(ITEMS.register(def.id, () -> new HatItem(def.id, def.relativePath)));
        }
        Hats.LOGGER.info("Registered {} hat items ({} item-model, {} tabula)",
                HATS.size(), modelHats.size(), tabulaHats.size());

        // Attached only after both loops, so every hat is queued before the registry event runs.
        ITEMS.register(modBus);
    }

    /** Every registered hat item, item-model hats first, then Tabula hats. */
    public static List<Item> getAllHats() {
        List<Item> items = new ArrayList<>(HATS.size());
        for (DeferredHolder<Item, HatItem> holder : HATS) {
            // get() needs the registry to be populated, so this must not run before item
            // registration.
            items.add(holder.get());
        }
        return items;
    }

    /**
     * The file names (without {@code .json}) directly under {@code assets/hats/items/}, sorted,
     * read through the mod's jar contents.
     */
    private static Set<String> itemModelIds() {
        Set<String> ids = new TreeSet<>();
        String prefix = ITEM_MODELS + "/";
        IModFileInfo info = ModList.get().getModFileById("hats");
        // Without the mod file no ids are found and no item-model hats are registered.
        if (info != null) {
            JarContents contents = info.getFile().getContents();
            contents.visitContent(prefix, (path, resource) -> {
                // Paths outside the prefix become an empty name, which the .json check then
                // rejects.
                String name = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
                // Only direct children count. For example, foo.json gives the id foo, while
                // sub/bar.json holds a slash and is skipped.
                if (name.endsWith(".json") && name.indexOf('/') < 0) {
                    ids.add(name.substring(0, name.length() - ".json".length()));
                }
            });
        }
        return ids;
    }
}
