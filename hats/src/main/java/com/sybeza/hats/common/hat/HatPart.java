package com.sybeza.hats.common.hat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

/**
 * The hat-part attachment of a living entity: the hat stack it wears (colour, glint and
 * accessories travel on the stack). Empty when it wears none.
 */
public class HatPart {

    public static final String HAT_TAG = "Hat";

    /**
     * Never null: both setHatStack and deserializeNBT store EMPTY in place of null.
     */
    private ItemStack hatStack = ItemStack.EMPTY;

    public HatPart() {
    }

    public ItemStack getHatStack() {
        return hatStack;
    }

    /** A null stack is stored as empty. */
    public void setHatStack(ItemStack stack) {
        this.hatStack = stack == null ? ItemStack.EMPTY : stack;
    }

    /** {@code Hat} holds the encoded stack; absent when no hat is worn. */
    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        if (!hatStack.isEmpty()) {
            // If encoding fails, the Hat entry is left out, so the hat loads back as none.
            ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, hatStack)
                    .result()
                    .ifPresent(tag -> nbt.put(HAT_TAG, tag));
        }
        return nbt;
    }

    /** Replaces the worn hat with the tag's; a missing or unreadable hat reads as none. */
    public void deserializeNBT(CompoundTag nbt) {
        // The old hat is always replaced, even when the tag has no hat.
        if (nbt == null || !nbt.contains(HAT_TAG)) {
            hatStack = ItemStack.EMPTY;
            return;
        }
        // A Hat entry that is not a compound is parsed as an empty tag, which fails and reads as
        // none.
        hatStack = ItemStack.CODEC
                .parse(NbtOps.INSTANCE, nbt.getCompoundOrEmpty(HAT_TAG))
                .result()
                .orElse(ItemStack.EMPTY);
    }
}
