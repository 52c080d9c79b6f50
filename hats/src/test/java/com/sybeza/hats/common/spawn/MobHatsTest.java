/*
 * Checks how mobs get hats as they join the world, with the settings first read from a config file
 * written before the one shared boot. The game's printed output is captured while the world opens,
 * so the first join's welcome line can be checked later. The tests change settings through Config
 * between spawns and then check the hats spawned mobs wear: by spawn chance, per mob type, for
 * bosses and for contributor hats. They also check that switching a mob type off and on stashes
 * and restores its hat, that a hat keeps the sun off undead, and that reopening the world keeps
 * each mob's hat without rolling a new one. All tests share one host, so each sets the settings it
 * needs before it spawns anything.
 */
package com.sybeza.hats.common.spawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.hat.HatManager;

import host.HostLauncher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobs joining the world wear hats as the settings say; the settings come from the config file. */
class MobHatsTest {

    /**
     * Only the absence or presence of this line in the printed join output is checked.
     */
    private static final String WELCOME = "Welcome to Hats!";

    @TempDir
    static Path gameDir;

    private static HostLauncher host;
    private static String firstJoin;

    @BeforeAll
    static void boot() throws IOException {
        // The config file must exist before the first boot for its values to be read at startup.
        Files.createDirectories(gameDir.resolve("config"));
        // Hunting mode, every mob hatted, skeletons excluded; the colon in the key is escaped
        // because a bare colon separates key from value in a properties file.
        Files.writeString(gameDir.resolve("config/hats.properties"),
                "hatMode=HUNTING\nmobHatSpawnChance=1.0\nmobHats.minecraft\\:skeleton=false\n");
        // Kept for the reopening test, which checks the welcome line printed at this first join.
        firstJoin = bootPrinting();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Opens the world and returns what the game printed at the join. */
    private static String bootPrinting() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer while the world boots, with autoflush on so that every println
        // reaches it.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            host = HostLauncher.boot(gameDir);
        } finally {
            // Restored in finally, so a failed boot does not leave standard output captured for
            // later tests.
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * Adds the mob at its default position; whether it wears a hat depends on the settings in
     * force at that moment.
     */
    private static LivingEntity add(EntityType<? extends LivingEntity> type) {
        ServerLevel level = ServerLifecycleHooks.getCurrentServer().overworld();
        LivingEntity mob = type.create(level);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void spawnChanceTogglesBossesAndContributorHats() {
        // With a chance of 1.0 every enabled mob that joins is hatted.
        Config.setMobHatSpawnChance(1.0);
        // A hat set right after the spawn is the one the client sees, not the one it spawned with.
        LivingEntity zombie = add(EntityType.ZOMBIE);
        // Picks a hat the zombie is not already wearing, so the client check below can tell the
        // set hat from the spawn hat.
        String other = "beanie".equals(HatManager.getEquippedHatId(zombie).getPath()) ? "top_hat" : "beanie";
        host.run("/hats set " + zombie.getUUID() + " " + other);
        // A tick carries the new hat to the client's copy of the zombie.
        host.tick();
        assertEquals(other, HatManager.getEquippedHatId((LivingEntity) Minecraft.getInstance().level.getEntity(zombie.getId())).getPath());
        for (int i = 0; i < 5; i++) {
            assertTrue(HatManager.hasHat(add(EntityType.ZOMBIE)));
        }
        assertTrue(HatManager.hasHat(add(EntityType.PIG)));
        // Skeletons stay bare because the config file switched them off.
        assertFalse(HatManager.hasHat(add(EntityType.SKELETON)));
        Config.setBossMobHats(false);
        assertFalse(HatManager.hasHat(add(EntityType.ENDER_DRAGON)));
        // Boss hats are turned back on for the tests that follow on the same host.
        Config.setBossMobHats(true);

        // One hat in six is the contributors' party hat.
        Identifier partyHat = Identifier.fromNamespaceAndPath("hats", "party_hat");
        Config.setDisableContributorHats(true);
        // If one hat in six were the party hat, 60 zombies with none would have a chance of about
        // (5/6)^60, or 0.00002.
        for (int i = 0; i < 60; i++) {
            assertFalse(partyHat.equals(HatManager.getEquippedHatId(add(EntityType.ZOMBIE))));
        }
        Config.setDisableContributorHats(false);

        Config.setMobHatSpawnChance(0.0);
        // At zero chance a newly joined zombie is bare.
        assertFalse(HatManager.hasHat(add(EntityType.ZOMBIE)));
    }

    @Test
    void togglingAMobOffAndOnStashesAndRestoresItsHat() {
        Config.setMobHatSpawnChance(1.0);
        LivingEntity husk = add(EntityType.HUSK);
        Identifier hat = HatManager.getEquippedHatId(husk);
        assertNotNull(hat);
        // Switching husks off takes the hat off the husk already in the world.
        Config.setMobHatEnabled(EntityType.HUSK, false);
        assertFalse(HatManager.hasHat(husk));
        Config.setMobHatEnabled(EntityType.HUSK, true);
        // Switching them back on restores the same hat rather than rolling a new one.
        assertEquals(hat, HatManager.getEquippedHatId(husk));
    }

    @Test
    void aHatShadesAnUndeadMobFromTheSun() {
        // Both zombies are hatted at chance 1.0; the third is made bare after the chance drops to
        // 0.0.
        Config.setMobHatSpawnChance(1.0);
        LivingEntity hatted = add(EntityType.ZOMBIE);
        LivingEntity lit = add(EntityType.ZOMBIE);
        Config.setMobHatSpawnChance(0.0);
        LivingEntity bare = add(EntityType.ZOMBIE);
        Config.setPreventUndeadFire(true);
        // The hat keeps off the sun alone: fire from elsewhere, such as lava, burns on, then burns out.
        lit.igniteForSeconds(8);
        host.run("/hats get Player");
        // The hatted zombie is not burning in the sun.
        assertFalse(hatted.isOnFire());
        assertTrue(lit.isOnFire());
        assertTrue(bare.isOnFire());
        // The ignition lasts 8 seconds, 160 ticks at 20 ticks a second, so 161 ticks outlast it.
        for (int i = 0; i < 161; i++) {
            host.tick();
        }
        assertFalse(lit.isOnFire());
        // The bare zombie has no hat and stays alight.
        assertTrue(bare.isOnFire());

        Config.setPreventUndeadFire(false);
        host.run("/hats get Player");
        // With the setting off, the hat no longer shields the zombie.
        assertTrue(hatted.isOnFire());
        // Switched back on for the other tests on the shared host.
        Config.setPreventUndeadFire(true);
    }

    @Test
    void reopeningTheWorldRollsNoNewHatsAndTheWelcomeLineFollowsItsSetting() {
        // The welcome line was printed at the first join, while the setting was still on.
        assertTrue(firstJoin.contains(WELCOME), firstJoin);
        Config.setMobHatSpawnChance(0.0);
        LivingEntity bare = add(EntityType.ZOMBIE);
        Config.setMobHatSpawnChance(1.0);
        // A cow is used for the hatted mob; at chance 1.0 it joins with a hat.
        LivingEntity hatted = add(EntityType.COW);
        Identifier hat = HatManager.getEquippedHatId(hatted);
        assertNotNull(hat);

        // Switched off only for the reboot below and back on once it is done.
        Config.setShowWelcomeMessage(false);
        host.stop();
        // Rebooting on the same directory reopens the saved world and captures what its join
        // prints.
        String join = bootPrinting();
        Config.setShowWelcomeMessage(true);
        assertFalse(join.contains(WELCOME), join);

        List<Identifier> worn = new ArrayList<>();
        // Only the two mobs added above are collected, and the bare zombie is expected before the
        // cow.
        for (Entity entity : ServerLifecycleHooks.getCurrentServer().overworld().getAllEntities()) {
            if (entity.getUUID().equals(bare.getUUID()) || entity.getUUID().equals(hatted.getUUID())) {
                worn.add(HatManager.getEquippedHatId((LivingEntity) entity));
            }
        }
        // Arrays.asList is used because List.of rejects the null of the bare zombie.
        assertEquals(Arrays.asList(null, hat), worn);
        // The player who joins the reopened world sees the hat too.
        host.tick();
        Entity seen = Minecraft.getInstance().level.getAllEntities().stream()
                .filter(entity -> entity.getUUID().equals(hatted.getUUID())).findFirst().orElseThrow();
        assertEquals(hat, HatManager.getEquippedHatId((LivingEntity) seen));
    }
}
