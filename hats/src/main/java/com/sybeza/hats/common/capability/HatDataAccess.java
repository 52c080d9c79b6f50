/*
 * Keeps a list of PlayerHatData views for each player: the NeoForge attachment plus any others
 * passed to register. Reads pick a view, and writes push one NBT compound into all of them. get
 * returns the attachment and registers it the first time it sees it, so all, snapshotOwning and
 * has fall back to it when nothing else is registered. Writes start from the attachment's
 * serialized NBT, replace the unlocked and equipped fields, and go through apply. On the server,
 * apply also writes the compound into the legacy capability keys, using methods found by
 * reflection on Player.
 */
package com.sybeza.hats.common.capability;

import com.sybeza.hats.common.hat.PlayerHatData;
import com.sybeza.hats.common.hat.PlayerHatDataImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes a player's hat data across every registered data view, and on the server also
 * mirrors it into the legacy capability keys.
 */
public final class HatDataAccess {
    /**
     * Legacy capability names under ForgeCaps; apply writes a separate copy of the hat NBT to each
     * one.
     */
    private static final String[] CAP_KEYS = {
            "hats:hat_data",
            "hats:hat_data_v2",
    };

    /**
     * Weak keys let a player's entry disappear once the Player object is no longer referenced
     * elsewhere.
     */
    private static final Map<Player, List<PlayerHatData>> INSTANCES = new WeakHashMap<>();

    private HatDataAccess() {
    }

    /**
     * Appends without checking for duplicates; a null player or null data is ignored.
     */
    public static void register(@Nullable Player player, @Nullable PlayerHatData data) {
        if (player == null || data == null) {
            return;
        }
        INSTANCES.computeIfAbsent(player, k -> new ArrayList<>()).add(data);
    }

    /**
     * Returns an immutable copy of the registered views in registration order. With none
     * registered it falls back to the attachment via get, which registers it; a null player gives
     * an empty list.
     */
    public static List<PlayerHatData> all(@Nullable Player player) {
        List<PlayerHatData> registered = player == null ? null : INSTANCES.get(player);
        if (registered != null && !registered.isEmpty()) {
            return List.copyOf(registered);
        }
        PlayerHatData resolved = get(player);
        return resolved == null ? List.of() : List.of(resolved);
    }

    public static void forEach(@Nullable Player player, Consumer<PlayerHatData> action) {
        for (PlayerHatData data : all(player)) {
            action.accept(data);
        }
    }

    /**
     * Reads the attachment and registers it if this player's list lacks it, so later calls to all
     * include it; a null player gives null.
     */
    public static @Nullable PlayerHatData get(@Nullable Player player) {
        if (player == null) {
            return null;
        }
        PlayerHatData data = player.getData(HatDataCapability.HAT_DATA);
        List<PlayerHatData> list = INSTANCES.get(player);
        if (list == null || !list.contains(data)) {
            register(player, data);
        }
        return data;
    }

    /**
     * True if any view holds the hat, so a hat found only in a secondary view still counts.
     */
    public static boolean has(@Nullable Player player, @Nullable Identifier hat) {
        if (hat == null) {
            return false;
        }
        for (PlayerHatData data : all(player)) {
            if (data.getUnlockedHats().contains(hat)) {
                return true;
            }
        }
        return false;
    }

    /** Unlocked hats of the player's attachment view. */
    public static Set<Identifier> snapshot(@Nullable Player player) {
        return snapshotOwning(player, List.of());
    }

    /**
     * Picks the first view, in registration order, whose unlocked set contains every id in
     * requiredAll. A null or empty requirement, or no matching view, falls back to the attachment.
     * Example: views A {x} and B {x, y} with requiredAll {y} return a copy of B. The result is a
     * new mutable set, so callers can change it without touching any view.
     */
    public static Set<Identifier> snapshotOwning(@Nullable Player player, @Nullable Collection<Identifier> requiredAll) {
        PlayerHatData best = null;
        if (requiredAll != null && !requiredAll.isEmpty()) {
            for (PlayerHatData data : all(player)) {
                if (data.getUnlockedHats().containsAll(requiredAll)) {
                    best = data;
                    break;
                }
            }
        }
        if (best == null) {
            best = get(player);
        }
        return best == null ? new LinkedHashSet<>() : new LinkedHashSet<>(best.getUnlockedHats());
    }

    /** Builds an NBT snapshot from the primary view plus an explicit unlocked list and optional equipped hat. */
    public static CompoundTag nbtOf(@Nullable Player player, Collection<Identifier> unlocked, @Nullable Identifier equipped) {
        PlayerHatData primary = get(player);
        // A null player gives the serialized defaults of a new PlayerHatDataImpl as the base for
        // the other fields.
        CompoundTag nbt = primary != null ? primary.serializeNBT() : new PlayerHatDataImpl().serializeNBT();
        ListTag list = new ListTag();
        // Null ids are skipped and duplicates are kept in order, unlike replaceUnlocked; this only
        // builds NBT and applies nothing.
        for (Identifier id : unlocked) {
            if (id != null) {
                list.add(list.size(), StringTag.valueOf(id.toString()));
            }
        }
        // put replaces any existing UnlockedHats list, and a null equipped hat removes
        // EquippedHat, so both fields match the arguments exactly.
        nbt.put("UnlockedHats", list);
        if (equipped != null) {
            nbt.putString("EquippedHat", equipped.toString());
        } else {
            nbt.remove("EquippedHat");
        }
        return nbt;
    }

    public static CompoundTag primaryNbt(@Nullable Player player) {
        PlayerHatData primary = get(player);
        return primary != null ? primary.serializeNBT() : new PlayerHatDataImpl().serializeNBT();
    }

    /**
     * Writes the hat NBT to every registered view and the attachment, and on the server also to the
     * legacy capability entries.
     */
    public static void apply(@Nullable Player player, @Nullable CompoundTag hatNbt) {
        if (player == null || hatNbt == null) {
            return;
        }
        // Loads each registered view and then the attachment directly, so the attachment is
        // updated even if it was never registered.
        forEach(player, data -> data.deserializeNBT(hatNbt));
        player.getData(HatDataCapability.HAT_DATA).deserializeNBT(hatNbt);

        // Only the server side mirrors the data into the legacy capability entries.
        if (player.level().isClientSide()) {
            return;
        }
        try {
            // If either reflective method is missing, the call ends here and skips the second load
            // below. An exception from the reflective calls is swallowed, and the second load
            // still runs.
            if (SERIALIZE_CAPS == null || DESERIALIZE_CAPS == null) {
                return;
            }
            // Round trip: the player's capability compound is serialized, each legacy key under
            // ForgeCaps is overwritten, and the whole compound is deserialized back into the
            // player. Nothing is written if there is no ForgeCaps entry.
            CompoundTag caps = (CompoundTag) SERIALIZE_CAPS.invoke(player);
            if (caps != null && caps.contains("ForgeCaps")) {
                CompoundTag forge = caps.getCompoundOrEmpty("ForgeCaps");
                for (String key : CAP_KEYS) {
                    forge.put(key, hatNbt.copy());
                }
                DESERIALIZE_CAPS.invoke(player, caps);
            }
        } catch (Throwable ignored) {
        }
        // Loads the views and attachment again after the legacy round trip, so they end with
        // hatNbt whatever deserializeCaps changed.
        forEach(player, data -> data.deserializeNBT(hatNbt));
        player.getData(HatDataCapability.HAT_DATA).deserializeNBT(hatNbt);
    }

    /** Replaces the unlocked and equipped hats while keeping the other NBT fields, then applies the result. */
    public static void replaceUnlocked(@Nullable Player player, Collection<Identifier> unlocked, @Nullable Identifier equippedOverride) {
        if (player == null) {
            return;
        }
        PlayerHatData primary = get(player);
        CompoundTag nbt = primary != null ? primary.serializeNBT() : new PlayerHatDataImpl().serializeNBT();
        ListTag list = new ListTag();
        // The LinkedHashSet drops duplicates and keeps first-seen order, so [a, b, a] becomes [a,
        // b]; nulls are then skipped.
        Set<Identifier> seen = new LinkedHashSet<>(unlocked);
        for (Identifier id : seen) {
            if (id != null) {
                list.add(list.size(), StringTag.valueOf(id.toString()));
            }
        }
        nbt.put("UnlockedHats", list);
        // A null override removes EquippedHat, leaving no hat equipped instead of keeping the
        // current one.
        if (equippedOverride != null) {
            nbt.putString("EquippedHat", equippedOverride.toString());
        } else {
            nbt.remove("EquippedHat");
        }
        // The merged NBT keeps the attachment's other fields and goes through apply, so every view
        // is updated, and on the server the legacy keys as well.
        apply(player, nbt);
    }

    /** Empty list when the player is missing or holds no hats. */
    public static List<Identifier> copyUnlocked(@Nullable Player player) {
        // Immutable list in the attachment view's insertion order.
        return List.copyOf(snapshot(player));
    }

    public static List<Identifier> copyUnlocked(@Nullable PlayerHatData data) {
        return data == null ? List.of() : List.copyOf(data.getUnlockedHats());
    }

    /**
     * Set once in the static block below. It is null when neither Player nor any superclass
     * declares the method, which turns off the legacy mirroring in apply.
     */
    private static final Method SERIALIZE_CAPS;
    private static final Method DESERIALIZE_CAPS;

    static {
        SERIALIZE_CAPS = findCapsMethod("serializeCaps");
        DESERIALIZE_CAPS = findCapsMethod("deserializeCaps", CompoundTag.class);
    }

    /**
     * Walks up from Player through its superclasses, stopping before Object. Returns the first
     * declared method with this name and these exact parameter types, made accessible so a
     * non-public method can be invoked; returns null if none is found.
     */
    private static @Nullable Method findCapsMethod(String name, Class<?>... params) {
        Class<?> cls = Player.class;
        while (cls != null && cls != Object.class) {
            try {
                Method method = cls.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }
}
