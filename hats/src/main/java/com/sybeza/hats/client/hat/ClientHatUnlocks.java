/*
 * Keeps a static client-side table of unlocked hat counts that overrides the player's stored hat
 * data. The table is seeded from the player's data, adjusted locally by swaps and trades, and
 * replaced by lists the server sends. generation rises on every change, so readers can tell when
 * cached results are stale. recentlyGained records hats gained locally, so that a server list
 * missing any of them is ignored by set.
 */
package com.sybeza.hats.client.hat;

import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.hat.PlayerHatData;
import com.sybeza.hats.common.hat.PlayerHatDataImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class ClientHatUnlocks {
    // Client-side override of unlocked hat counts; null until seeded or set.
    @Nullable
    private static LinkedHashMap<Identifier, Integer> counts;
    /**
     * Holds the ids gained through applySwap since the last forceSet or clear. set rejects any
     * list that lacks one of them.
     */
    private static final Set<Identifier> recentlyGained = new LinkedHashSet<>();

    /**
     * Incremented by every method that changes counts or clears it.
     */
    private static int generation;

    private ClientHatUnlocks() {}

    public static int generation() {
        return generation;
    }

    public static void ensureSeeded(@Nullable Player player) {
        // Seeding is skipped once any override exists, so local swaps are never overwritten by the
        // player's stored data.
        if (counts != null || player == null)
            return;

        counts = new LinkedHashMap<>();
        PlayerHatData data = player.getData(HatDataCapability.HAT_DATA);
        // Each stored unlocked hat starts with a count of 1.
        for (Identifier id : data.getUnlockedHats())
            counts.put(id, 1);
        generation++;
    }

    public static void applySwap(Collection<Identifier> gained, Collection<Identifier> lost) {
        // A swap before seeding starts from an empty table rather than from the player's data.
        if (counts == null)
            counts = new LinkedHashMap<>();
        if (lost != null) {
            // Losses are applied before gains, which matters when an id is in both lists. For
            // example, for an absent id, losing gives -1, which removes it, and gaining then gives
            // 1. The reverse order would end at 0 and remove it.
            for (Identifier id : lost)
                increment(id, -1);
        }
        if (gained != null) {
            for (Identifier id : gained) {
                increment(id, 1);
                recentlyGained.add(id);
            }
        }
        generation++;
    }

    public static void acceptTrade(Collection<Identifier> gained, Collection<Identifier> lost, Collection<Identifier> serverUnlocked) {
        applySwap(gained, lost);
        // The server's list replaces the local counts only when it is non-empty and contains every
        // gained hat. Otherwise the locally swapped counts stay in place.
        if (serverUnlocked != null && !serverUnlocked.isEmpty()
                && containsAll(serverUnlocked, gained))
            forceSet(serverUnlocked);
    }

    public static void forceSet(Collection<Identifier> accepted) {
        forceSet(accepted, null);
    }

    /**
     * amounts is matched to accepted by position. A missing amount defaults to 1, negatives clamp
     * to 0, and ids that are null or have a count of 0 are dropped. For example, [a, b, c] with
     * [2, 0] gives {a=2, c=1}.
     */
    public static void forceSet(Collection<Identifier> accepted, @Nullable List<Integer> amounts) {
        LinkedHashMap<Identifier, Integer> next = new LinkedHashMap<>();

        if (accepted != null) {
            int i = 0;
            for (Identifier id : accepted) {
                int count = 1;
                if (amounts != null && i < amounts.size())
                    count = Math.max(0, amounts.get(i));
                if (id != null && count > 0)
                    next.put(id, count);
                i++;
            }
        }

        counts = next;
        // The replaced list counts as authoritative, so the recent-gain guard used by set is
        // reset.
        recentlyGained.clear();
        generation++;
    }

    public static void forceSetIfComplete(Collection<Identifier> accepted, Collection<Identifier> required) {
        forceSetIfComplete(accepted, required, null);
    }

    public static void forceSetIfComplete(Collection<Identifier> accepted, Collection<Identifier> required, @Nullable List<Integer> amounts) {
        if (accepted == null)
            return;

        // A null or empty required list lets accepted through unconditionally.
        if (required != null && !required.isEmpty()) {
            if (!accepted.containsAll(required))
                return;
        }

        forceSet(accepted, amounts);
    }

    public static void set(Collection<Identifier> accepted) {
        // For example, after gaining x through a swap, any list without x is dropped until
        // forceSet or clear resets the recent gains.
        if (accepted == null || missingRecent(accepted))
            return;
        forceSet(accepted);
    }

    public static void fromNbt(@Nullable CompoundTag unlockedHatDataTag) {
        if (unlockedHatDataTag == null)
            return;

        // The tag is read into a temporary data object only to get its unlocked hat set. Each of
        // those hats then gets a count of 1.
        PlayerHatDataImpl data = new PlayerHatDataImpl();
        data.deserializeNBT(unlockedHatDataTag);
        set(data.getUnlockedHats());
    }

    public static void clear() {
        // A null table means there is no override, so hasOverride returns false and the next
        // ensureSeeded call seeds again.
        counts = null;
        recentlyGained.clear();

        generation++;
    }

    public static boolean hasOverride() {
        return counts != null;
    }

    public static boolean has(Identifier id) {
        return count(id) > 0;
    }

    public static int count(Identifier id) {
        // Returns 0 for a null id, an unknown id, or when there is no override.
        return (counts != null && id != null) ? counts.getOrDefault(id, 0) : 0;
    }

    public static Set<Identifier> all() {
        // The returned views are read-only but live over the current map. forceSet swaps in a new
        // map, so a view taken earlier stops tracking later changes.
        return counts == null ? Set.of() : Collections.unmodifiableSet(counts.keySet());
    }

    public static Map<Identifier, Integer> allCounts() {
        return counts == null ? Map.of() : Collections.unmodifiableMap(counts);
    }

    private static void increment(Identifier id, int delta) {
        if (id == null || counts == null)
            return;

        int next = counts.getOrDefault(id, 0) + delta;
        // Counts at or below zero are removed, so the table only ever holds positive values.
        if (next <= 0)
            counts.remove(id);
        else
            counts.put(id, next);
    }

    private static boolean missingRecent(Collection<Identifier> accepted) {
        // When nothing has been gained recently, every list passes.
        return !recentlyGained.isEmpty() && !containsAll(accepted, recentlyGained);
    }

    private static boolean containsAll(Collection<Identifier> accepted, Collection<Identifier> required) {
        // A null or empty required list is trivially satisfied.
        if (required == null || required.isEmpty())
            return true;

        return accepted != null && accepted.containsAll(required);
    }
}
