/*
 * Runs /hats as the joined player through one host that the class boots once and stops once, and
 * checks the exact text each command returns. Because all four tests share that host and its
 * world, hats given or worn in one test are still there in the next. The tests cover giving and
 * counting copies, wearing and removing, the special "none" argument, tab suggestions, and the
 * refusal of unknown hat names.
 */
package com.sybeza.hats.common.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /hats} typed as the joined player, through the same boot as the launcher. */
class HatsCommandTest {

    /**
     * Being static, the field gets one temporary directory that all tests in the class share;
     * JUnit deletes it after the last test.
     */
    @TempDir
    static Path gameDir;

    private static HostLauncher host;

    @BeforeAll
    static void boot() {
        host = HostLauncher.boot(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void giveGetSetRemoveClear() {
        // The world is shared with the other tests, so the player's hats are cleared first and the
        // counts below start from zero.
        host.run("/hats clear Player");
        // The reply gives the running total after the give, here 0 + 2.
        assertTrue(host.run("/hats give Player top_hat 2").contains("Gave hats:top_hat (now 2 copies) to Player"));
        // Giving a hat only unlocks it; it is not worn until set.
        assertEquals("Player is not wearing a hat\n", host.run("/hats get Player"));
        assertTrue(host.run("/hats set Player top_hat").contains("Set the hat of 1 entities"));
        // The copy count shown is the 2 given above.
        assertEquals("Player is wearing hats:top_hat (2 copies unlocked)\n", host.run("/hats get Player"));
        assertEquals("Removed hats:top_hat from Player\n", host.run("/hats remove Player top_hat"));
        // The removed hat was worn, so it comes off too.
        assertEquals("Player is not wearing a hat\n", host.run("/hats get Player"));
        // After the top hat was removed, these two are the only hats the player has, so the clear
        // below reports 2.
        host.run("/hats give Player beanie");
        host.run("/hats give Player party_hat");
        assertEquals("Cleared 2 hats from Player\n", host.run("/hats clear Player"));
    }

    @Test
    void noneTakesTheHatOffAndIsOfferedOnlyBySet() {
        // @s names the player running the command, the same entity as "Player".
        host.run("/hats give @s wizard_hat");
        host.run("/hats set @s wizard_hat");
        // Setting "none" still counts as setting the hat of one entity.
        assertEquals("Set the hat of 1 entities\n", host.run("/hats set @s none"));
        assertEquals("Player is not wearing a hat\n", host.run("/hats get @s"));

        List<String> forSet = host.suggest("/hats set Player ");
        assertTrue(forSet.contains("none") && forSet.contains("top_hat") && forSet.contains("party_hat"), forSet.toString());
        List<String> forGive = host.suggest("/hats give Player ");
        assertFalse(forGive.contains("none"), forGive.toString());
        // Item-model hats and Tabula hats alike.
        assertTrue(forGive.contains("straw_hat") && forGive.contains("cap"), forGive.toString());
    }

    @Test
    void countsAddUpAndANegativeCountDropsTheHat() {
        // The copies go 3, then 2 after -1, then stay 2 after 0, then reach 0 after -5 rather than
        // -3.
        host.run("/hats give Player straw_hat 3");
        assertTrue(host.run("/hats give Player straw_hat -1").contains("(now 2 copies)"));
        assertTrue(host.run("/hats give Player straw_hat 0").contains("(now 2 copies)"));
        assertTrue(host.run("/hats give Player straw_hat -5").contains("(now 0 copies)"));
        // At zero copies the hat is no longer held, so there is nothing to remove.
        assertEquals("Could not remove hats:straw_hat from Player\n", host.run("/hats remove Player straw_hat"));
    }

    @Test
    void unknownHatsFailWithoutChangingAnything() {
        assertEquals("Unknown hat\n", host.run("/hats give Player no_such_hat"));
        assertEquals("Unknown hat\n", host.run("/hats set Player no_such_hat"));
        // "none" only means "no hat" for set.
        assertEquals("Unknown hat\n", host.run("/hats give Player none"));
        // The failed set put no hat on the player.
        assertEquals("Player is not wearing a hat\n", host.run("/hats get Player"));
    }
}
