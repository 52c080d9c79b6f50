package com.sybeza.hats.common.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketSetLauncherHat;
import com.sybeza.hats.common.sound.HatsSounds;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hat launcher in a hunting-mode player's hand, fired at a zombie and hit on it. */
class HatLauncherTest {

    @TempDir
    static Path gameDir;

    @Test
    void fireOntoAMobThenKnockItOff() {
        HostLauncher host = HostLauncher.boot(gameDir);
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
        // Picked from the creative inventory's tab into the hand.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(),
                HostLauncher.creativeTab(CreativeModeTabs.TOOLS_AND_UTILITIES).get(0).copy());
        // A bare zombie three blocks ahead, where the player looks.
        Mob zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setPos(0, 0, 3);
        player.level().addFreshEntity(zombie);

        // No hat unlocked: nothing flies.
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        assertEquals(List.of(), flyingHats(player));

        host.run("/hats give Player top_hat 2");
        host.run("/hats give Player party_hat");
        // The launcher's selection screen sends this for the chosen hat.
        HatPacketHandler.sendToServer(new PacketSetLauncherHat("hats:top_hat", InteractionHand.MAIN_HAND));
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        Identifier topHat = Identifier.fromNamespaceAndPath("hats", "top_hat");
        assertEquals(1, ServerHatUnlocks.get(player).count(player, topHat));
        assertEquals(1, flyingHats(player).size());
        for (int tick = 0; tick < 20 && HatManager.getEquippedHatId(zombie) == null; tick++) {
            tick(minecraft);
        }
        assertEquals(topHat, HatManager.getEquippedHatId(zombie));
        assertEquals(List.of(), flyingHats(player));

        // Until the client has copies of server entities, the server's zombie stands in for the one under the crosshair.
        minecraft.gameMode.attack(minecraft.player, zombie);
        assertNull(HatManager.getEquippedHatId(zombie));
        List<HatEntity> knockedOff = flyingHats(player);
        assertEquals(1, knockedOff.size());
        assertEquals(topHat, knockedOff.get(0).getHatId());

        // Looking down (the server turns its player as the client reports), the last top hat lands on the floor and bonks.
        player.setXRot(60);
        minecraft.gameMode.useItem(minecraft.player, InteractionHand.MAIN_HAND);
        HatEntity shot = flyingHats(player).get(1);
        for (int tick = 0; tick < 10; tick++) {
            tick(minecraft);
        }
        assertTrue(shot.onGround());
        assertTrue(player.level().getPlayedSounds().stream().anyMatch(sound -> sound.sound() == HatsSounds.BONK.get()));
        host.stop();
    }

    private static void tick(Minecraft minecraft) {
        ServerLifecycleHooks.getCurrentServer().tickServer();
        minecraft.tick();
    }

    private static List<HatEntity> flyingHats(ServerPlayer player) {
        return player.level().getAllEntities().stream().filter(HatEntity.class::isInstance).map(HatEntity.class::cast).toList();
    }
}
