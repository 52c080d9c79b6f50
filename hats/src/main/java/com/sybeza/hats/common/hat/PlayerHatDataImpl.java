/*
 * Holds a player's unlocked hat ids and worn-hat id, and converts both to and from NBT for the
 * attachment serializer. Unlocked ids are kept in grant order with no duplicates, and serializeNBT
 * writes them in that same order, so a save and reload keeps the list order. deserializeNBT wipes
 * the state before reading, so loading never merges with what was there.
 */
package com.sybeza.hats.common.hat;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** The hat-data attachment of a player (see HatDataCapability). */
public class PlayerHatDataImpl implements PlayerHatData {

    public static final String UNLOCKED_TAG = "UnlockedHats";
    public static final String EQUIPPED_TAG = "EquippedHat";

    /**
     * A LinkedHashSet keeps grant order and ignores a second grant of the same id.
     */
    private final Set<Identifier> unlocked = new LinkedHashSet<>();
    @Nullable
    private Identifier equipped;

    public PlayerHatDataImpl() {
    }

    @Override
    public Set<Identifier> getUnlockedHats() {
        return Collections.unmodifiableSet(unlocked);
    }

    public boolean hasHat(Identifier id) {
        return id != null && unlocked.contains(id);
    }

    @Override
    public void grantHat(Identifier id) {
        if (id != null) unlocked.add(id);
    }

    @Override
    public void revokeHat(Identifier id) {
        unlocked.remove(id);
    }

    @Override
    public @Nullable Identifier getEquippedHat() {
        return equipped;
    }

    @Override
    public void setEquippedHat(@Nullable Identifier id) {
        this.equipped = id;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        ListTag list = new ListTag();
        for (Identifier id : unlocked) {
            // Appending at index size keeps the written list in the set's order.
            list.add(list.size(), StringTag.valueOf(id.toString()));
        }
        nbt.put(UNLOCKED_TAG, list);
        if (equipped != null) {
            nbt.putString(EQUIPPED_TAG, equipped.toString());
        }
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        unlocked.clear();
        equipped = null;
        if (nbt == null) return;
        ListTag list = nbt.getListOrEmpty(UNLOCKED_TAG);
        for (int i = 0; i < list.size(); i++) {
            // Entries that are not strings or not valid ids are dropped.
            String raw = list.getStringOr(i, "");
            Identifier id = raw.isEmpty() ? null : Identifier.tryParse(raw);
            if (id != null) unlocked.add(id);
        }
        String worn = nbt.getStringOr(EQUIPPED_TAG, "");
        // tryParse gives null for a malformed id, so the worn hat then reads as none.
        equipped = worn.isEmpty() ? null : Identifier.tryParse(worn);
    }
}
