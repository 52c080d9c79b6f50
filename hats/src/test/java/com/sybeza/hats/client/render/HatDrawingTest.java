package com.sybeza.hats.client.render;

import static com.sybeza.hats.client.gui.ScreenInput.click;
import static com.sybeza.hats.client.gui.ScreenInput.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.sybeza.hats.Config;
import com.sybeza.hats.common.hatstand.HatStandRegistry;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;
import org.joml.Vector3fc;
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
        // Entities differ only in x, so a drawn mesh's x translation tells them apart.
        entity.setPos(x, 0, 0);
        level.addFreshEntity(entity);
        // The entity is addressed by UUID because mobs and stands have no name to use.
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
                // m30 is the pose's x translation. Rounding gives the whole-block offsets the
                // entities were placed at.
                hatsAt.add(Math.round(submission.pose().pose().m30()));
            }
        }
        // Set equality: a missing hat or an extra x position both fail.
        assertEquals(Set.of(-3, 0, 3), hatsAt);
    }

    @Test
    void aSeeThroughItemHatIsDrawnWhereTheOpaqueOneIs() {
        // The cap's baked model, as the game bakes it from its item model file: one quad in the unit item box.
        BakedQuad quad = new BakedQuad(new Vector3fc[] {new Vector3f(0, 0, 0.5F), new Vector3f(1, 0, 0.5F),
                new Vector3f(1, 1, 0.5F), new Vector3f(0, 1, 0.5F)}, new long[4],
                new BakedQuad.BakedColors(new int[] {-1, -1, -1, -1}), Direction.SOUTH);
        // The cap's model is replaced in memory, so the test does not depend on asset files.
        Minecraft.getInstance().getItemModelResolver().itemStackModels.put(Identifier.fromNamespaceAndPath("hats", "cap"),
                (output, item, resolver, context, level, owner, seed) -> output.newLayer().prepareQuadList().add(quad));
        host.run("/hats give Player cap");
        host.run("/hats set Player cap");
        Minecraft.getInstance().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // The opaque hat is drawn as an item mesh and the see-through one as custom geometry.
        // Their vertices must match one by one within 1e-4.
        List<Vector3f> opaque = playerHatVertices("item");

        // The colour editor lowers the hat's alpha, then the hat is equipped.
        key(InputConstants.KEY_H, true);
        key(InputConstants.KEY_H, false);
        host.tick();
        click("Colorizer");
        // The label shows full alpha; clicking it lowers alpha.
        click("Alpha: 255");
        click("Equip");
        Minecraft.getInstance().setScreen(null);
        host.tick();

        List<Vector3f> seeThrough = playerHatVertices("custom_geometry");
        assertEquals(opaque.size(), seeThrough.size());
        for (int i = 0; i < opaque.size(); i++) {
            assertTrue(opaque.get(i).equals(seeThrough.get(i), 1e-4F), opaque.get(i) + " " + seeThrough.get(i));
        }
    }

    /** The vertices of the meshes of one kind that a frame draws on the player. */
    private static List<Vector3f> playerHatVertices(String kind) {
        List<Vector3f> vertices = new ArrayList<>();
        for (SubmitNodeCollector.Submission submission : Minecraft.getInstance().renderFrame(0, 0, 0).levelNodes().submissions) {
            if (submission.kind().equals(kind) && submission.vertexCount() > 0
                    && Math.abs(submission.buffer().positions.get(0).x()) < 1.5F) {
                vertices.addAll(submission.buffer().positions);
            }
        }
        // Fails on an empty frame, so comparing two empty lists cannot pass.
        assertFalse(vertices.isEmpty());
        return vertices;
    }
}
