package com.sybeza.hats.common.hat;

import com.sybeza.hats.common.data.ServerHatUnlocks;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Central hook for the code-awarded hat collection, duplicate and equip advancements.
 */
public final class HatAdvancements {

    /** Total unique hats (the "collect every hat" target). */
    public static final int HAT_TOTAL = 545;

    /** Unique-hat thresholds for the collect ladder. */
    private static final int[] COLLECT = {1, 10, 25, 50, 100, 200, 300, 400, 500, HAT_TOTAL};

    /** Same-hat (duplicate) thresholds. */
    private static final int[] SAME_HAT = {10, 25, 50};

    private HatAdvancements() {}

    /** Award a single {@code hats:<path>} advancement to {@code player} (no-op if unknown). */
    public static void award(ServerPlayer player, String path) {
        // Without a server, for example on the client side, nothing is awarded.
        if (player == null || player.level().getServer() == null || path == null) return;
        AdvancementHolder adv = player.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("hats", path));
        // Paths with no loaded advancement are skipped silently.
        if (adv == null) return;
        player.getAdvancements().award(adv, "unlock_via_code");
    }

    /**
     * Call after a hat is granted. Awards the duplicate ladder for this hat and the
     * running unique-hat ladder overall.
     */
    public static void onUnlockCounts(ServerPlayer player, Identifier hatId) {
        if (player == null || hatId == null) return;
        ServerHatUnlocks store = ServerHatUnlocks.get(player);

        // Same-hat ladder: depends on how many copies this player holds of this hat.
        int count = store.count(player, hatId);
        // Every threshold reached is awarded each call, for example a count of 30 awards 10 and
        // 25; re-awarding one already earned is expected to do nothing.
        for (int step : SAME_HAT) {
            if (count >= step) award(player, "hats/hat_count_" + step);
        }

        // Unique-hat collect ladder.
        int unique = store.copy(player).size();
        for (int step : COLLECT) {
            if (unique >= step) award(player, "hats/collect_" + step);
        }

    }

    /**
     * Call when {@code stack} becomes the player's equipped hat. Awards the equip,
     * accessory and colour advancements that apply to it.
     */
    public static void onEquip(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return;

        // Equipped any hat at all.
        award(player, "hats/trendsetter");

        int accessories = HatAccessories.showing(stack).size();
        if (accessories >= 1) award(player, "hats/wear_hat_with_accessory");
        // Three or more accessories earns both accessory advancements.
        if (accessories >= 3) award(player, "hats/hat_with_three_or_more_accessories");

        // Counts as colourised when either the tint is not white or the alpha is below 255.
        if (!HatColor.isDefault(stack)) award(player, "hats/colourise_hat");
    }
}
