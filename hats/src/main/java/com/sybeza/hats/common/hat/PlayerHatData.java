package com.sybeza.hats.common.hat;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A player's hat data: the hats they have unlocked and the id of the hat they wear.
 */
public interface PlayerHatData {

    /** The unlocked hats in unlock order; a live read-only view. */
    Set<Identifier> getUnlockedHats();

    /**
     * Granting an already unlocked hat changes nothing.
     */
    void grantHat(Identifier id);

    /**
     * The equipped id is kept separately and is not cleared when its hat is revoked.
     */
    void revokeHat(Identifier id);

    @Nullable
    Identifier getEquippedHat();

    /** A null id means no hat is worn. */
    void setEquippedHat(@Nullable Identifier id);

    /** {@code UnlockedHats} (list of id strings) and {@code EquippedHat} (absent when none). */
    CompoundTag serializeNBT();

    /** Replaces the whole state with the one held by the tag. */
    void deserializeNBT(CompoundTag nbt);
}
