/*
 * Tests the hat launcher in the player's hand from firing to impact. The launcher comes from the
 * tools tab, and a bare zombie stands three blocks ahead. With no hat unlocked, using the launcher
 * fires nothing and opens its picker instead; once two top hats are given, a sneak-use opens the
 * picker and a click selects the top hat. Each shot uses one copy: the first lands on the zombie's
 * head, an attack knocks it off as a hat entity, and the last, fired downwards, lands on the floor
 * and plays the bonk sound. The host is booted and stopped within the test.
 */
package com.sybeza.hats.common.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.HatLaunchSelectScreen;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.sound.HatsSounds;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hat launcher in a hunting-mode player's hand, fired at a zombie and hit on it. */
class HatLauncherTest {

    /**
     * Being static, the one directory serves the class's single test.
     */
    @TempDir
    static Path gameDir;

    @Test
    void pickFireOntoAMobThenKnockItOff() {
        HostLauncher host = HostLauncher.boot(gameDir);
        // The zombie summoned below joins bare.
        Config.setMobHatSpawnChance(0.0);
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
        // Picked from the creative inventory's tab into the hand.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(),
                HostLauncher.creativeTab(CreativeModeTabs.TOOLS_AND_UTILITIES).get(0).copy());
        // A bare zombie three blocks ahead, where the player looks.
        Mob zombie = EntityType.ZOMBIE.create(player.level());
        // Three blocks along z, the direction the test expects the player to be facing.
        zombie.setPos(0, 0, 3);
        player.level().addFreshEntity(zombie);
        // A tick lets the client see the held item and the zombie before the use.
        host.tick();

        // No hat unlocked: nothing flies; the picker opens instead, and Escape closes it.
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        host.tick();
        // flyingHats is empty because nothing was fired.
        assertEquals(List.of(), flyingHats(player));
        assertInstanceOf(HatLaunchSelectScreen.class, minecraft.screen);
        // Escape closes the picker so that the next use starts from no screen.
        minecraft.keyboardHandler.keyPress(InputConstants.PRESS, new KeyEvent(InputConstants.KEY_ESCAPE));

        // A sneak-use opens the launcher's picker; its second cell, after the random one, is the top hat.
        host.run("/hats give Player top_hat 2");
        // Holding left shift makes the next use a sneak-use.
        minecraft.keyboardHandler.keyPress(InputConstants.PRESS, new KeyEvent(InputConstants.KEY_LSHIFT));
        host.tick();
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        Screen picker = assertInstanceOf(HatLaunchSelectScreen.class, minecraft.screen);
        // The cell is found from the screen size: on a 400 by 300 screen the click falls at x (400
        // - 260) / 2 + 8 + 48 + 20 = 146 and y (300 - 180) / 2 + 22 + 20 = 102.
        MouseButtonEvent cell = new MouseButtonEvent((picker.width - 260) / 2 + 8 + 48 + 20, (picker.height - 180) / 2 + 22 + 20, 0);
        picker.mouseClicked(cell, false);
        // Picking a hat closes the picker at once.
        assertNull(minecraft.screen);
        // Shift is released so that the next use fires instead of opening the picker.
        minecraft.keyboardHandler.keyPress(InputConstants.RELEASE, new KeyEvent(InputConstants.KEY_LSHIFT));
        host.tick();

        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        host.tick();
        Identifier topHat = Identifier.fromNamespaceAndPath("hats", "top_hat");
        // Firing used one of the two copies, leaving 1.
        assertEquals(1, ServerHatUnlocks.get(player).count(player, topHat));
        assertEquals(1, flyingHats(player).size());
        // Waits at most 20 ticks for the hat to reach the zombie, stopping as soon as it is worn.
        for (int tick = 0; tick < 20 && HatManager.getEquippedHatId(zombie) == null; tick++) {
            host.tick();
        }
        // One more tick lets the client's copy of the zombie receive the hat.
        host.tick();
        LivingEntity seen = (LivingEntity) minecraft.level.getEntity(zombie.getId());
        assertEquals(topHat, HatManager.getEquippedHatId(zombie));
        assertEquals(topHat, HatManager.getEquippedHatId(seen));
        // A hat that lands on a head stops being an entity.
        assertEquals(List.of(), flyingHats(player));

        // The attack is made on the client's copy of the zombie, as a player's click would be.
        minecraft.gameMode.attack(minecraft.player, seen);
        host.tick();
        assertNull(HatManager.getEquippedHatId(zombie));
        // The knocked-off hat is now an entity that carries the top hat's id.
        List<HatEntity> knockedOff = flyingHats(player);
        assertEquals(1, knockedOff.size());
        assertEquals(topHat, knockedOff.get(0).getHatId());

        // Looking down, the last top hat lands on the floor and bonks.
        player.setXRot(60);
        // This fires the last copy of the top hat.
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        host.tick();
        // The knocked-off hat is still in the level, so the new shot is expected at index 1.
        HatEntity shot = flyingHats(player).get(1);
        // Ten ticks give the downward shot time to reach the floor.
        for (int tick = 0; tick < 10; tick++) {
            host.tick();
        }
        assertTrue(shot.onGround());
        assertTrue(player.level().getPlayedSounds().stream().anyMatch(sound -> sound.sound() == HatsSounds.BONK.get()));
        host.stop();
    }

    private static List<HatEntity> flyingHats(ServerPlayer player) {
        // Lists every hat entity in the player's level, whether it is flying or at rest.
        return player.level().getAllEntities().stream().filter(HatEntity.class::isInstance).map(HatEntity.class::cast).toList();
    }
}
