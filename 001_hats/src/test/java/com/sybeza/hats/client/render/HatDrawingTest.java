package com.sybeza.hats.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybeza.hats.Config;
import com.sybeza.hats.common.hatstand.HatStandRegistry;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A frame of the world draws the hats that the player, mobs and hat stands wear. */
class HatDrawingTest {

    @TempDir
    static Path gameDir;

    private static HostLauncher host;

    @BeforeAll
    static void boot() {
        host = HostLauncher.boot(gameDir);
        // Mobs join bare; hats are put on them here.
        Config.setMobHatSpawnChance(0.0);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Adds the entity {@code x} blocks beside the player and puts the hat on it. */
    private static void wearing(EntityType<?> type, int x, String hat) {
        ServerLevel level = ServerLifecycleHooks.getCurrentServer().overworld();
        Entity entity = type.create(level);
        entity.setPos(x, 0, 0);
        level.addFreshEntity(entity);
        host.run("/hats set " + entity.getUUID() + " " + hat);
    }

    @Test
    void aFrameDrawsTheHatOfThePlayerAMobAndAHatStand() {
        host.run("/hats set Player top_hat");
        wearing(EntityType.ZOMBIE, 3, "beanie");
        wearing(HatStandRegistry.HAT_STAND_ENTITY.get(), -3, "straw_hat");
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);

        // Hat meshes, by how far beside the player they are drawn.
        Set<Integer> hatsAt = new TreeSet<>();
        for (SubmitNodeCollector.Submission submission : Minecraft.getInstance().renderFrame(0, 0, 0).levelNodes().submissions) {
            if (submission.kind().equals("custom_geometry") && submission.vertexCount() > 0) {
                hatsAt.add(Math.round(submission.pose().pose().m30()));
            }
        }
        assertEquals(Set.of(-3, 0, 3), hatsAt);
    }
}
