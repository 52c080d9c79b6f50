package com.sybeza.hats.common.hat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Per-hat tint, stored as an RGB int in the item's custom data. Default white = untinted. */
public final class HatColor {

    public static final String TAG = "HatsColor";
    public static final String ALPHA_TAG = "HatsAlpha";
    public static final int DEFAULT = 0xFFFFFF;

    private HatColor() {}

    /** RGB in the low 24 bits (no alpha). */
    public static int get(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) return DEFAULT;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Only the low 24 bits are kept, so any high bits in a stored value are dropped.
        return tag.contains(TAG) ? tag.getIntOr(TAG, 0) & 0xFFFFFF : DEFAULT;
    }

    /** Sets the tint (each channel 0-255), keeping the current alpha. */
    public static void set(ItemStack stack, int r, int g, int b) {
        set(stack, r, g, b, alpha(stack));
    }

    /** Sets the tint (each channel 0-255). White removes the colour tag and full opacity removes the alpha tag. */
    public static void set(ItemStack stack, int r, int g, int b, int a) {
        if (stack == null || stack.isEmpty()) return;
        // Each channel is clamped to 0-255 first, for example (300, -5, 16) packs to 0xFF0010.
        int rgb = (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        int alpha = clamp(a);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // White and full opacity are stored as no tag at all, so a default hat keeps no colour
        // data.
        if (rgb == DEFAULT) tag.remove(TAG);
        else tag.putInt(TAG, rgb);
        if (alpha == 255) tag.remove(ALPHA_TAG);
        else tag.putInt(ALPHA_TAG, alpha);
        // Removing an empty custom data tag leaves untinted stacks with no data.
        if (tag.isEmpty()) stack.remove(DataComponents.CUSTOM_DATA);
        else stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static int red(ItemStack stack)   { return (get(stack) >> 16) & 0xFF; }
    public static int green(ItemStack stack) { return (get(stack) >> 8)  & 0xFF; }
    public static int blue(ItemStack stack)  { return get(stack) & 0xFF; }

    /** Alpha channel 0-255. Defaults to fully opaque. */
    public static int alpha(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) return 255;
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(ALPHA_TAG) ? clamp(tag.getIntOr(ALPHA_TAG, 255)) : 255;
    }

    /** ARGB colour with the alpha in the top byte. */
    public static int argb(ItemStack stack) {
        // Alpha is shifted into the top byte, for example alpha 128 with red gives 0x80FF0000;
        // this can be negative as a signed int.
        return (alpha(stack) << 24) | get(stack);
    }

    public static boolean isDefault(ItemStack stack) {
        return get(stack) == DEFAULT && alpha(stack) == 255;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
