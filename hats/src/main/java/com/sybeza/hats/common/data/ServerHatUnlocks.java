package com.sybeza.hats.common.data;

import com.sybeza.hats.common.capability.HatDataAccess;
import com.sybeza.hats.common.hat.PlayerHatData;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

/**
 * Server-authoritative, per-player map of <b>unlocked</b> hats and how many copies each
 * player owns — persisted to the server save directory via Mojang's {@link SavedData}.
 *
 * <p>The counts map is the persisted source of truth. The {@link PlayerHatData}
 * capability is kept in sync on every mutation ({@code unlockedHats} = the deduped set).</p>
 */
public final class ServerHatUnlocks extends SavedData {

    private static final String DATA_NAME = "hats_unlocks";

    /**
     * Serialises through save and load on a CompoundTag, so both formats are handled by load.
     */
    public static final Codec<ServerHatUnlocks> CODEC =
            CompoundTag.CODEC.xmap(ServerHatUnlocks::load, data -> data.save(new CompoundTag()));

    /**
     * A missing save creates an empty instance through the no-arg constructor.
     */
    public static final SavedDataType<ServerHatUnlocks> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("hats", DATA_NAME),
            ServerHatUnlocks::new,
            CODEC);

    /**
     * player uuid -> (hat id -> owned copy count, insertion-ordered). A count {@code < 1}
     * is never stored; losing the last copy removes the key entirely.
     */
    private final Map<UUID, LinkedHashMap<Identifier, Integer>> counts = new ConcurrentHashMap<>();

    // ------------------------------------------------------------------
    // Access
    // ------------------------------------------------------------------

    public static ServerHatUnlocks get(MinecraftServer server) {
        // Always stored in the overworld's data storage, so one instance serves players in every
        // dimension.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE);
    }

    public static ServerHatUnlocks get(ServerPlayer player) {
        return get(player.level().getServer());
    }

    /** Owned hat ids in insertion order (a copy — safe to iterate/modify on the caller side). */
    public Set<Identifier> copy(UUID player) {
        // Does not seed, and stores no entry for an unknown player, so a later call that seeds
        // still finds the player unseen.
        LinkedHashMap<Identifier, Integer> owned = counts.get(player);
        return owned == null ? new LinkedHashSet<>() : new LinkedHashSet<>(owned.keySet());
    }

    public Set<Identifier> copy(ServerPlayer player) {
        ensureSeeded(player);
        return copy(player.getUUID());
    }

    /** Owned hat -> copy count, insertion-ordered (a copy — safe to mutate). */
    public LinkedHashMap<Identifier, Integer> copyCounts(ServerPlayer player) {
        ensureSeeded(player);
        return new LinkedHashMap<>(owned(player.getUUID()));
    }

    /**
     * Owned copy counts parallel to {@code ids} (0 where unowned). Seeds once for the whole batch.
     */
    public List<Integer> countsOf(Collection<Identifier> ids, ServerPlayer player) {
        ensureSeeded(player);
        LinkedHashMap<Identifier, Integer> owned = owned(player.getUUID());
        List<Integer> out = new ArrayList<>(ids.size());
        for (Identifier id : ids) {
            out.add(owned.getOrDefault(id, 0));
        }
        return out;
    }

    /** Owned copies of {@code id} (0 = unowned). Triggers the legacy seed like {@link #copy}. */
    public int count(ServerPlayer player, Identifier id) {
        ensureSeeded(player);
        // Seeding still happens when id is null; the null id then just reads as 0.
        return id == null ? 0 : owned(player.getUUID()).getOrDefault(id, 0);
    }

    /**
     * One-shot migration: if the store has never seen this player, seed it from the capability
     * so the hats held there become "unlocked". After the first touch their store value is the
     * source of truth, so a deliberate {@code /hats remove} is never resurrected.
     */
    public void ensureSeeded(ServerPlayer player) {
        // The lambda runs only when no entry exists. An empty entry created by owned, load or
        // clear counts as already seeded.
        counts.computeIfAbsent(player.getUUID(), uuid -> {
            LinkedHashMap<Identifier, Integer> seeded = new LinkedHashMap<>();
            for (Identifier id : HatDataAccess.snapshot(player)) {
                if (id != null) {
                    // The capability holds no counts, so each migrated hat starts with a single
                    // copy.
                    seeded.put(id, 1); // legacy owners migrate with a single copy
                }
            }
            return seeded;
        });
        // Runs on every call, including reads for players who are already seeded, so the data is
        // saved again afterwards.
        setDirty();
    }

    // ------------------------------------------------------------------
    // Mutation
    // ------------------------------------------------------------------

    /**
     * Replaces this player's owned ids. Counts are preserved (defaulting to 1 for ids never
     * seen before).
     */
    public void put(ServerPlayer player, Collection<Identifier> ids, @Nullable Identifier equipped) {
        LinkedHashMap<Identifier, Integer> next = new LinkedHashMap<>();
        // No ensureSeeded here, so an unseen player gets an empty previous map and every id starts
        // at 1.
        LinkedHashMap<Identifier, Integer> previous = owned(player.getUUID());
        for (Identifier id : ids) {
            if (id != null) {
                // Ids missing from the new collection lose their counts. For example, with
                // previous {a=3}, put({a,b}) gives a=3 and b=1.
                next.put(id, Math.max(1, previous.getOrDefault(id, 1)));
            }
        }
        // Replaces the inner map object rather than mutating it.
        counts.put(player.getUUID(), next);
        setDirty();
        writeCapability(player, next.keySet(), equipped);
    }

    /** Adds one copy. Returns whether this was the <b>first</b> copy (i.e. the hat is newly unlocked). */
    public boolean add(ServerPlayer player, Identifier id) {
        // True only when the total after adding is exactly 1, meaning the hat was unowned before.
        return add(player, id, 1) == 1;
    }

    /**
     * Adds (or, for negative {@code amount}, removes) copies of {@code id}. Returns the new total;
     * reaching 0 (or below) removes the hat entirely and clears it if worn. {@code 0} is a no-op
     * returning the current total.
     */
    public int add(ServerPlayer player, Identifier id, int amount) {
        // A null id returns 0, since count treats null as unowned.
        if (id == null || amount == 0) {
            return count(player, id);
        }
        ensureSeeded(player);
        LinkedHashMap<Identifier, Integer> owned = owned(player.getUUID());
        // For example, owning 2 with amount -5 gives -3, which removes the hat and reports 0.
        int next = owned.getOrDefault(id, 0) + amount;

        PlayerHatData data = HatDataAccess.get(player);
        // Without a capability, equipped stays null and writeCapability returns without touching
        // anything.
        Identifier equipped = data != null ? data.getEquippedHat() : null;
        if (next <= 0) {
            owned.remove(id);
            if (id.equals(equipped)) {
                equipped = null;
            }
            next = 0;
        } else {
            owned.put(id, next);
        }

        setDirty();
        // The full owned set is rewritten to the capability, not just the change.
        writeCapability(player, owned.keySet(), equipped);
        return next;
    }

    /**
     * Strips <b>every</b> copy of {@code id} (the admin "delete this hat" operation). Returns {@code true}
     * if the player owned it. Clears it if worn.
     */
    public boolean removeHat(ServerPlayer player, Identifier id) {
        if (id == null) return false;
        ensureSeeded(player);

        LinkedHashMap<Identifier, Integer> owned = owned(player.getUUID());
        // An unowned hat leaves the counts unchanged, though ensureSeeded has already marked the
        // data dirty.
        if (!owned.containsKey(id)) {
            return false;
        }
        owned.remove(id);

        PlayerHatData data = HatDataAccess.get(player);
        Identifier equipped = data != null ? data.getEquippedHat() : null;
        if (id.equals(equipped)) {
            equipped = null;
        }

        setDirty();
        writeCapability(player, owned.keySet(), equipped);
        return true;
    }

    /** Wipes the entire collection. Returns how many unique hats were removed. */
    public int clear(ServerPlayer player) {
        ensureSeeded(player);
        LinkedHashMap<Identifier, Integer> owned = owned(player.getUUID());
        // Counts distinct ids, not copies. Two hats with three copies each returns 2.
        int removed = owned.size();
        // Cleared in place, so the player keeps an empty entry and will not be seeded again from
        // the capability.
        owned.clear();

        setDirty();
        writeCapability(player, owned.keySet(), null);
        return removed;
    }

    /**
     * Decrements a single copy of {@code id}. Returns whether a copy was owned + taken.
     * Clears the hat if it was worn and no copy is left.
     */
    public boolean take(ServerPlayer player, Identifier id) {
        if (id == null) return false;
        ensureSeeded(player);
        LinkedHashMap<Identifier, Integer> owned = owned(player.getUUID());
        int current = owned.getOrDefault(id, 0);
        if (current <= 0) {
            return false;
        }
        if (current == 1) {
            owned.remove(id);
        } else {
            owned.put(id, current - 1);
        }

        setDirty();
        PlayerHatData data = HatDataAccess.get(player);
        Identifier equipped = data != null ? data.getEquippedHat() : null;
        // The worn hat survives while copies remain. Going from 2 to 1 keeps it equipped; going
        // from 1 to 0 clears it.
        if (id.equals(equipped) && !owned.containsKey(id)) {
            equipped = null;
        }
        writeCapability(player, owned.keySet(), equipped);
        return true;
    }

    public boolean has(ServerPlayer player, Identifier id) {
        return count(player, id) > 0;
    }

    private LinkedHashMap<Identifier, Integer> owned(UUID player) {
        // Creates an empty entry for an unknown player, which ensureSeeded then treats as seen.
        return counts.computeIfAbsent(player, ignored -> new LinkedHashMap<>());
    }

    private static void writeCapability(
            ServerPlayer player,
            Collection<Identifier> ids,
            @Nullable Identifier equipped
    ) {
        PlayerHatData data = HatDataAccess.get(player);
        // Without a capability the store is still updated and only the mirror is skipped.
        if (data == null) {
            return;
        }

        // Iterates a snapshot because revokeHat changes the set being read. Revoking everything
        // and then granting ids leaves the unlocked set equal to ids.
        for (Identifier id : Set.copyOf(data.getUnlockedHats())) {
            data.revokeHat(id);
        }
        for (Identifier id : ids) {
            data.grantHat(id);
        }
        data.setEquippedHat(equipped);
        HatDataAccess.replaceUnlocked(player, ids, equipped);
    }

    // ------------------------------------------------------------------
    // NBT persistence
    // ------------------------------------------------------------------

    public CompoundTag save(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, LinkedHashMap<Identifier, Integer>> entry : counts.entrySet()) {
            CompoundTag playerTag = new CompoundTag();
            // UUID is stored as four ints, and load skips any entry whose array length is not 4.
            playerTag.putIntArray("Player", UUIDUtil.uuidToIntArray(entry.getKey()));

            // Legacy "Unlocked" id list is kept for back-compat; "Counts" is authoritative.
            ListTag hats = new ListTag();
            ListTag counted = new ListTag();
            for (Map.Entry<Identifier, Integer> hat : entry.getValue().entrySet()) {
                // Non-positive counts are not written, which keeps the at-least-one rule on disk.
                if (hat.getValue() == null || hat.getValue() <= 0) {
                    continue;
                }
                // Each hat is written both to the legacy id list and to the counted records.
                hats.add(hats.size(), StringTag.valueOf(hat.getKey().toString()));
                CompoundTag rec = new CompoundTag();
                rec.putString("Id", hat.getKey().toString());
                rec.putInt("Count", hat.getValue());
                counted.add(counted.size(), rec);
            }
            playerTag.put("Unlocked", hats);
            playerTag.put("Counts", counted);
            players.add(players.size(), playerTag);
        }
        tag.put("Players", players);
        return tag;
    }

    public static ServerHatUnlocks load(CompoundTag tag) {
        ServerHatUnlocks data = new ServerHatUnlocks();
        ListTag players = tag.getListOrEmpty("Players");

        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerTag = players.getCompoundOrEmpty(i);
            int[] rawUuid = playerTag.getIntArray("Player").orElse(null);
            if (rawUuid == null || rawUuid.length != 4) {
                continue;
            }

            UUID uuid = UUIDUtil.uuidFromIntArray(rawUuid);
            LinkedHashMap<Identifier, Integer> hats = new LinkedHashMap<>();

            // When a "Counts" tag is present, even an empty one, the "Unlocked" list is ignored.
            if (playerTag.contains("Counts")) {
                // New format: authoritative counts.
                ListTag list = playerTag.getListOrEmpty("Counts");
                for (int j = 0; j < list.size(); j++) {
                    CompoundTag rec = list.getCompoundOrEmpty(j);
                    String idRaw = rec.getStringOr("Id", "");
                    if (idRaw.isEmpty()) continue;
                    Identifier id = Identifier.parse(idRaw);
                    // A missing or non-positive Count loads as 1.
                    hats.put(id, Math.max(1, rec.getIntOr("Count", 1)));
                }
            } else {
                // Legacy format: bare id list -> 1 copy each.
                ListTag list = playerTag.getListOrEmpty("Unlocked");
                for (int j = 0; j < list.size(); j++) {
                    String idRaw = list.getStringOr(j, "");
                    if (idRaw.isEmpty()) continue;
                    hats.put(Identifier.parse(idRaw), 1);
                }
            }
            // Every player in the save gets an entry, even an empty one, so none of them is seeded
            // again.
            data.counts.put(uuid, hats);
        }
        return data;
    }
}
