/*
 * Checks the advancements that giving hats and dressing a hat in the menu announce, counting how
 * often each name appears in the text that commands return. A new host boots before each test and
 * stops after it, on a new directory each time, so every test starts in a fresh world. The first
 * test also stops and reboots on the same directory to show that earned advancements stay earned
 * and are not announced again.
 */
package com.sybeza.hats.common.hat;

import static com.sybeza.hats.client.gui.ScreenInput.click;
import static com.sybeza.hats.client.gui.ScreenInput.key;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.InputConstants;
import com.sybeza.hats.Config;

import host.HostLauncher;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collection and wearing advancements the mod grants from its own code, each in a new world. */
class HatAdvancementsTest {

    /**
     * Not static, so JUnit makes a new directory for each test and each test gets its own world.
     */
    @TempDir
    Path gameDir;

    private HostLauncher host;

    @BeforeEach
    void boot() {
        host = HostLauncher.boot(gameDir);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Splitting on "[name]" with limit -1 keeps trailing empty pieces, so the piece count minus
     * one is the number of matches; "a [X] b [X]" splits into "a ", " b " and "", giving 3 - 1 =
     * 2.
     */
    private static int times(String said, String advancement) {
        return said.split("\\[" + advancement + "]", -1).length - 1;
    }

    @Test
    void theFirstHatAndTheCopyCountsAreEachGrantedOnceAndKept() {
        // The top hat count runs 9, 10, 30, then the beanie adds a second hat; each advancement
        // must appear once at most over all four replies.
        String said = host.run("/hats give Player top_hat 9") + host.run("/hats give Player top_hat")
                + host.run("/hats give Player top_hat 20") + host.run("/hats give Player beanie");
        assertEquals(1, times(said, "First Hat"));
        assertEquals(1, times(said, "Seeing Double"));
        assertEquals(1, times(said, "Stacked Hats"));
        assertEquals(0, times(said, "Hat Factory"));

        // Rebooting on the same directory reopens the saved world, where the 20 copies given next
        // bring the top hat to 50.
        host.stop();
        host = HostLauncher.boot(gameDir);
        said = host.run("/hats give Player top_hat 20");
        assertEquals(0, times(said, "First Hat") + times(said, "Seeing Double") + times(said, "Stacked Hats"));
        assertEquals(1, times(said, "Hat Factory"));
    }

    @Test
    void wearingAColouredHatWithAnAccessoryFromTheMenuEarnsTheirAdvancements() {
        // The clicks below find their buttons by the labels of the legacy menu style.
        Config.setGuiStyle(GuiStyle.LEGACY);
        host.run("/hats give Player top_hat");
        // H is pressed and released and a tick passes so that the hats menu is open before the
        // clicks.
        key(InputConstants.KEY_H, true);
        key(InputConstants.KEY_H, false);
        host.tick();
        click("Top Hat");
        click("Colorizer");
        click("Red: 255");
        click("Accessories");
        click("Feather");
        click("Done");
        host.tick();
        // The grants are looked for in the reply to this command, run after the menu's changes
        // were ticked through.
        String said = host.run("/hats get Player");
        assertEquals(1, times(said, "Trendsetter"));
        assertEquals(1, times(said, "A Splash of Colour"));
        assertEquals(1, times(said, "Accessorised"));
    }
}
