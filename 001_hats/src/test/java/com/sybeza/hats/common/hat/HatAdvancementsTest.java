package com.sybeza.hats.common.hat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.HostLauncher;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The collection advancements the mod grants from its own code. */
class HatAdvancementsTest {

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

    private static int times(String said, String advancement) {
        return said.split("\\[" + advancement + "]", -1).length - 1;
    }

    @Test
    void theFirstHatAndTheCopyCountsAreEachGrantedOnceAndKept() {
        String said = host.run("/hats give Player top_hat 9") + host.run("/hats give Player top_hat")
                + host.run("/hats give Player top_hat 20") + host.run("/hats give Player beanie");
        assertEquals(1, times(said, "First Hat"));
        assertEquals(1, times(said, "Seeing Double"));
        assertEquals(1, times(said, "Stacked Hats"));
        assertEquals(0, times(said, "Hat Factory"));

        host.stop();
        host = HostLauncher.boot(gameDir);
        said = host.run("/hats give Player top_hat 20");
        assertEquals(0, times(said, "First Hat") + times(said, "Seeing Double") + times(said, "Stacked Hats"));
        assertEquals(1, times(said, "Hat Factory"));
    }
}
