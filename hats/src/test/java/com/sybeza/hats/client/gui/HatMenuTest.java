/*
 * Drives the hat menu end to end against one booted host that all tests share. Each test closes
 * the screen, clears Player's hats and resets the mode and style first. It presses keys and clicks
 * labels through ScreenInput, then ticks the host so queued work runs. It then checks the equipped
 * hat on both the server player and the client player, or reads the config files the menus wrote.
 * The first test reboots the host on the same directory, so later tests run against that new
 * instance.
 */
package com.sybeza.hats.client.gui;

import static com.sybeza.hats.client.gui.ScreenInput.click;
import static com.sybeza.hats.client.gui.ScreenInput.key;
import static com.sybeza.hats.client.gui.ScreenInput.shown;
import static com.sybeza.hats.client.gui.ScreenInput.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.sybeza.hats.Config;
import com.sybeza.hats.common.hat.GuiStyle;
import com.sybeza.hats.common.hat.HatAccessories;
import com.sybeza.hats.common.hat.HatColor;
import com.sybeza.hats.common.hat.HatGlint;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.network.PacketSyncHatPart;

import host.HostLauncher;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hat menu opened with its key and driven by clicks, its equip reaching the server, and the Personalise screen. */
class HatMenuTest {
    private static final Identifier TOP_HAT = Identifier.fromNamespaceAndPath("hats", "top_hat");

    /**
     * Static so the one directory serves the whole class, and a reboot finds the state the earlier
     * boot saved there.
     */
    @TempDir
    static Path gameDir;

    private static HostLauncher host;
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void boot() {
        host = HostLauncher.boot(gameDir);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void startBare() {
        // Tests share one host and the static Config, so without this reset a hat given or a mode
        // chosen in one test would leak into the next.
        mc.setScreen(null);
        host.run("/hats clear Player");
        Config.setHatMode(HatMode.HUNTING);
        Config.setGuiStyle(GuiStyle.MODERN);
    }

    /**
     * Looked up on every call instead of kept, since a respawn or a reboot gives the server a new
     * ServerPlayer object.
     */
    private static ServerPlayer player() {
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
    }

    private void openMenu() {
        // A press and a release make one full key stroke, and the tick lets the client act on it
        // before the test reads the screen.
        key(InputConstants.KEY_H, true);
        key(InputConstants.KEY_H, false);
        host.tick();
    }

    @Test
    void equippingFromTheMenuReachesTheServerTrackersAndIsKeptOverARespawnAndARestart() {
        host.run("/hats give Player top_hat");
        openMenu();
        click("Top Hat");
        click("Equip");
        // Closing the screen and ticking runs any queued work, so the server has handled the equip
        // before both sides are checked.
        mc.setScreen(null);
        host.tick();
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(player()));
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(mc.player));

        // A player who joins starts tracking Player and is sent his hat.
        List<String> synced = new ArrayList<>();
        for (CustomPacketPayload payload : host.join("Bob").connection.drainInbox()) {
            if (payload instanceof PacketSyncHatPart sync) {
                // Each sync payload is encoded again with its stream codec and read back as an int
                // and then NBT, giving strings like "12 {...}" for the asserts below.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                PacketSyncHatPart.STREAM_CODEC.encode(buf, sync);
                synced.add(buf.readInt() + " " + buf.readNbt());
            }
        }
        // The trailing space in the prefix stops an entity id such as 12 also matching 123.
        assertTrue(synced.stream().anyMatch(s -> s.startsWith(player().getId() + " ") && s.contains("hats:top_hat")),
                synced.toString());

        // 100 damage kills the player, and the respawn goes through the server's own path, so the
        // hat must survive a death and not just a relog.
        player().hurtServer(player().level(), new DamageSource("generic", null), 100.0F);
        ServerLifecycleHooks.getCurrentServer().getPlayerList().respawn(player());
        host.tick();
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(player()));
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(mc.player));

        // Booting again on the same gameDir shows the hat was written to disk; host is reassigned
        // so that @AfterAll stops the new instance.
        host.stop();
        host = HostLauncher.boot(gameDir);
        host.tick();
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(player()));
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(mc.player));
    }

    @Test
    void huntingOffersOnlyUnlockedHatsAndCosmeticOffersAll() {
        host.run("/hats give Player top_hat");
        openMenu();
        assertTrue(shown().contains("Top Hat"));
        // Beanie was never given, so Hunting hides it; after the switch to Cosmetic it is listed
        // though it is still not given.
        assertFalse(shown().contains("Beanie"));

        mc.setScreen(null);
        Config.setHatMode(HatMode.COSMETIC);
        openMenu();
        assertTrue(shown().contains("Beanie"));
    }

    @Test
    void searchFavouriteColourAndAccessoryInTheLegacyMenu() throws IOException {
        Config.setGuiStyle(GuiStyle.LEGACY);
        host.run("/hats give Player top_hat");
        host.run("/hats give Player beanie");
        openMenu();
        click("Search");
        // Typing goes into the search box that the click focused; "top" matches Top Hat but not
        // Beanie.
        type("top");
        assertTrue(shown().contains("Top Hat"));
        assertFalse(shown().contains("Beanie"));

        click("Top Hat");
        // Shift-clicking Favorites marks the chosen hat.
        key(InputConstants.KEY_LSHIFT, true);
        click("Favorites");
        key(InputConstants.KEY_LSHIFT, false);
        click("Colorizer");
        click("Red: 255");
        click("Accessories");
        click("Feather");
        click("Done");
        host.tick();
        ItemStack worn = HatManager.getHat(player());
        assertEquals(TOP_HAT, HatManager.getEquippedHatId(player()));
        // The asserts only need the red value moved off 255 by the Red button while green stays at
        // 255.
        assertNotEquals(255, HatColor.red(worn));
        assertEquals(255, HatColor.green(worn));
        assertEquals(List.of("feather"), HatAccessories.showing(worn));

        // The favourites file holds one hat id per line, and here it must hold exactly the hat
        // marked above.
        assertEquals(List.of("hats:top_hat"), Files.readAllLines(gameDir.resolve("config/hats-favourites.txt")));
        // Reopening and pressing Favorites filters the list down to that file's entries, so Beanie
        // drops out.
        openMenu();
        click("Favorites");
        assertTrue(shown().contains("Top Hat"));
        assertFalse(shown().contains("Beanie"));
    }

    @Test
    void aGlintOnTheWornHatCanBeEquippedAndRemovingTheHatClosesTheColourEditor() {
        host.run("/hats give Player top_hat");
        // Setting the hat equips it at once, so the Colorizer opens on a worn hat.
        host.run("/hats set Player top_hat");
        openMenu();
        click("Colorizer");
        click("Glint: OFF");
        click("Equip");
        host.tick();
        assertTrue(HatGlint.get(HatManager.getHat(player())));

        // After removal the colour editor must be gone and the hat list back; the drawn text goes
        // in the failure message.
        click("Remove Hat");
        assertFalse(shown().contains("Glint: ON"), shown().toString());
        assertTrue(shown().contains("Top Hat"), shown().toString());
    }

    @Test
    void personaliseDoneWritesTheConfigFileThatLoadingReadsBack() throws IOException {
        openMenu();
        click("Personalize");
        // Each click steps the setting on, so Hunting becomes Cosmetic and Modern becomes Legacy,
        // as the file check below expects.
        click("Hat Mode: Hunting");
        click("Hat Menu Style: Modern");
        click("Done");
        // The menu comes back in the style just chosen.
        assertInstanceOf(HatScreen.class, mc.screen);
        String file = Files.readString(gameDir.resolve("config/hats.properties"));
        assertTrue(file.contains("hatMode=COSMETIC") && file.contains("guiStyle=LEGACY"), file);

        // Putting the fields back first means the asserts after load pass only if load really read
        // the file.
        Config.setHatMode(HatMode.HUNTING);
        Config.setGuiStyle(GuiStyle.MODERN);
        Config.load();
        assertEquals(HatMode.COSMETIC, Config.hatMode);
        assertEquals(GuiStyle.LEGACY, Config.guiStyle);
    }
}
