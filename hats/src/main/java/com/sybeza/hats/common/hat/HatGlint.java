package com.sybeza.hats.common.hat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Per-hat enchantment glint toggle, stored as a flag in the item's custom data. Default off. */
public final class HatGlint {

    public static final String TAG = "HatsGlint";

    private HatGlint() {}

    public static boolean get(ItemStack stack) {
        // Null, empty and untagged stacks read as off without copying any tag.
        if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) return false;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getBooleanOr(TAG, false);
    }

    /** Off removes the flag, and an emptied custom data tag is removed with it. */
    public static void set(ItemStack stack, boolean glint) {
        if (stack == null || stack.isEmpty()) return;
        // The edited tag is written back as a whole new CustomData below, so the stack changes
        // only through that set or remove.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (glint) tag.putBoolean(TAG, true);
        else tag.remove(TAG);
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
