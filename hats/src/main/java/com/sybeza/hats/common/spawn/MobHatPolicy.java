package com.sybeza.hats.common.spawn;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.hat.HatAccessories;
import com.sybeza.hats.common.hat.HatContributor;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.registry.HatItemRegistry;
import com.sybeza.hats.common.tabula.TabulaHats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Enforces the per-mob hat toggles from {@link Config} on living entities. Mobs
 * that may not spawn with hats have their equipped hat stripped and the
 * original {@link ItemStack} stashed in their persistent data; once the mob
 * is allowed hats again the stash is restored, unless it already wears a hat,
 * in which case the stash is dropped. A mob joining a level fresh may also be
 * given a random hat, and a hat shades an undead mob from the sun.
 */
@EventBusSubscriber(modid = "hats")
public final class MobHatPolicy {

    /** Per-mob persistent-data key the gated-off mob's equipped hat is stashed under. */
    private static final String STASH_KEY = "HatsConfigHatStash";

    /** Legacy stash key, migrated on first contact. */
    private static final String LEGACY_BOSS_STASH_KEY = "HatsBossHatStash";

    private static final Random RANDOM = new Random();

    /** Undead mobs' remaining fire ticks from the start of their tick until its end; server thread only. */
    private static final Map<Entity, Integer> FIRE_BEFORE_TICK = new WeakHashMap<>();

    private MobHatPolicy() {}

    /**
     * Every mob joining a server level has the toggles applied; one joining fresh (not loaded
     * from the world's save) that may spawn with a hat and wears none gets, with the configured
     * chance, a random catalog hat with random accessories.
     */
    @SubscribeEvent
    public static void onMobJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity mob)) return;
        apply(mob);
        if (event.loadedFromDisk() || !Config.canMobSpawnWithHats(mob.getType()) || HatManager.hasHat(mob)) return;
        if (RANDOM.nextDouble() >= Config.mobHatSpawnChance) return;
        List<Item> hats = new ArrayList<>();
        for (Item hat : HatItemRegistry.getAllHats()) {
            if (!Config.disableContributorHats || !HatContributor.isContributor(hat)) hats.add(hat);
        }
        if (hats.isEmpty()) return;
        ItemStack hat = new ItemStack(hats.get(RANDOM.nextInt(hats.size())));
        HatAccessories.applyRandom(hat, TabulaHats.from(hat), RANDOM);
        HatManager.setHatStack(mob, hat);
    }

    /** Apply the toggle to a single mob. */
    public static void apply(LivingEntity mob) {
        if (mob == null || mob.level().isClientSide()) return;
        // Only mobs the config actually tracks have their hat touched; any
        // other entity keeps whatever hat it may carry.
        if (!Config.MOB_HAT_TOGGLES.containsKey(Config.mobKey(mob.getType()))) return;
        CompoundTag persistent = mob.getPersistentData();
        // Migration runs before both branches, so a stash under the legacy key is handled the same
        // way as a current one.
        migrateLegacyStash(persistent);
        // Toggling a mob off and then on returns its hat only if nothing else was equipped in
        // between.
        if (!Config.canMobSpawnWithHats(mob.getType())) {
            stashAndClear(mob, persistent);
        } else {
            restoreStash(mob, persistent);
        }
    }

    /** Remembers an undead mob's remaining fire before its tick, so that its Post can tell what the tick lit. */
    @SubscribeEvent
    public static void beforeEntityTick(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (entity instanceof LivingEntity && !entity.level().isClientSide() && entity.getType().is(EntityTypeTags.UNDEAD)) {
            FIRE_BEFORE_TICK.put(entity, entity.getRemainingFireTicks());
        }
    }

    /**
     * With {@link Config#preventUndeadFire} on, a hat shades an undead mob from the sun, as a helmet
     * would: fire that its own tick lit in daylight is undone, leaving what burnt before, one tick
     * down. Fire from anything else burns on.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Integer before = FIRE_BEFORE_TICK.remove(event.getEntity());
        if (!Config.preventUndeadFire || before == null || !(event.getEntity() instanceof LivingEntity mob)) return;
        if (mob.getRemainingFireTicks() >= before && mob.level().isBrightOutside() && HatManager.hasHat(mob)) {
            mob.setRemainingFireTicks(Math.max(0, before - 1));
        }
    }

    /** Re-evaluate every loaded LivingEntity on the server thread. */
    public static void applyToLoadedWorlds() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // The whole sweep is queued onto the server thread, so this may be called from any thread.
        // It does nothing when no server is running.
        server.execute(() -> {
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity raw : level.getAllEntities()) {
                    if (raw instanceof LivingEntity living) {
                        apply(living);
                    }
                }
            }
        });
    }

    /**
     * Move a stash stored under the legacy {@code HatsBossHatStash} key into
     * the current stash key, unless a current stash already exists.
     */
    private static void migrateLegacyStash(CompoundTag persistent) {
        // An existing current stash wins; the legacy key is left in place in that case.
        if (persistent.contains(STASH_KEY)) return;
        if (!persistent.contains(LEGACY_BOSS_STASH_KEY)) return;
        persistent.getCompound(LEGACY_BOSS_STASH_KEY)
                .ifPresent(legacy -> persistent.put(STASH_KEY, legacy));
        // The legacy key is removed even if its value was not a compound and so was never copied.
        persistent.remove(LEGACY_BOSS_STASH_KEY);
    }

    private static void stashAndClear(LivingEntity mob, CompoundTag persistent) {
        // A mob with no hat keeps any earlier stash untouched.
        if (!HatManager.hasHat(mob)) return;
        ItemStack stored = HatManager.getHatStack(mob);
        if (stored.isEmpty()) return;
        // If encoding fails nothing is stashed, yet the hat is still cleared below, so that hat is
        // lost.
        ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stored)
                .result()
                .ifPresent(tag -> persistent.put(STASH_KEY, tag));
        HatManager.clearHat(mob);
    }

    private static void restoreStash(LivingEntity mob, CompoundTag persistent) {
        if (!persistent.contains(STASH_KEY)) return;
        // An entry that does not parse as a stack becomes EMPTY and is discarded like any other
        // stash.
        ItemStack restored = ItemStack.CODEC
                .parse(NbtOps.INSTANCE, persistent.getCompoundOrEmpty(STASH_KEY))
                .result()
                .orElse(ItemStack.EMPTY);
        // Drop the stash regardless of whether it gets restored.
        persistent.remove(STASH_KEY);
        // A hat equipped while stashed takes precedence, and the stashed one is thrown away.
        if (restored.isEmpty() || HatManager.hasHat(mob)) return;
        HatManager.setHatStack(mob, restored);
    }
}
