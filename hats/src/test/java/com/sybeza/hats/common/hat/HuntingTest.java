/*
 * Checks what happens when a zombie dies under a damage source that names its killer. The class
 * boots one host and sets the mob hat spawn chance to zero, so each zombie made here starts bare
 * and only gets a hat through /hats set. A bare zombie killed by the player unlocks nothing; a
 * zombie wearing a top hat unlocks that hat for the player and makes the player's client show a
 * toast. A zombie killed by another zombie passes its beanie to the killer and unlocks nothing for
 * the player.
 */
package com.sybeza.hats.common.hat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.ScreenInput;
import com.sybeza.hats.common.data.ServerHatUnlocks;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hunting: killing a mob that wears a hat unlocks it; a mob killer takes the hat over. */
class HuntingTest {

    @TempDir
    static Path gameDir;

    private static HostLauncher host;

    @BeforeAll
    static void boot() {
        host = HostLauncher.boot(gameDir);
        // Mobs join bare; hats are put on them with /hats set.
        Config.setMobHatSpawnChance(0.0);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Adds a zombie to the level without moving it; with the spawn chance at zero it joins without
     * a hat.
     */
    private static Mob zombie(ServerLevel level) {
        Mob zombie = EntityType.ZOMBIE.create(level);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void killingAHattedMobUnlocksItsHatAndAMobKillerTakesItOver() {
        ServerLevel level = ServerLifecycleHooks.getCurrentServer().overworld();
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
        Identifier topHat = Identifier.fromNamespaceAndPath("hats", "top_hat");
        Identifier beanie = Identifier.fromNamespaceAndPath("hats", "beanie");

        Mob bare = zombie(level);
        // The source names the player as the attacker; 100 damage is far above a zombie's 20
        // health, so the hit kills it.
        bare.hurtServer(level, new DamageSource("player", player), 100.0F);
        assertFalse(host.run("/hats get Player").contains("unlocked"));
        // The player's unlock store is still empty after the bare kill.
        assertTrue(ServerHatUnlocks.get(player).copy(player).isEmpty());

        Mob hatted = zombie(level);
        // The zombie's UUID is used as the target of the command.
        host.run("/hats set " + hatted.getUUID() + " top_hat");
        hatted.hurtServer(level, new DamageSource("player", player), 100.0F);
        assertTrue(host.run("/hats get Player").contains("Player unlocked Top Hat!"));
        // The killer's client shows the unlock toast for the hat.
        assertEquals(List.of("Hat Unlocked!", "Top Hat"), ScreenInput.shown());
        // The kill unlocked exactly one copy of the top hat.
        assertEquals(1, ServerHatUnlocks.get(player).count(player, topHat));

        Mob victim = zombie(level);
        Mob killer = zombie(level);
        host.run("/hats set " + victim.getUUID() + " beanie");
        // Here the attacker is the other zombie, not the player.
        victim.hurtServer(level, new DamageSource("mob", killer), 100.0F);
        assertEquals(beanie, HatManager.getEquippedHatId(killer));
        assertFalse(HatManager.hasHat(victim));
        // The player, who was not the killer, gains no beanie.
        assertEquals(0, ServerHatUnlocks.get(player).count(player, beanie));
    }
}
