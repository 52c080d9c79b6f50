/*
 * Plays a hat stand through as the player would: it is taken from the functional blocks tab,
 * placed on the floor, opened by using it, and given and stripped of a hat by clicks in its menu.
 * A second player, Bob, joins so the test can read the hat syncs sent to a watcher; his inbox is
 * drained once first so that only later packets count. The player then moves away so that Remove
 * is refused, and after a reboot on the same directory the saved stand is found with its hat. The
 * helpers find widgets by their translated text, click at a widget's centre or at raw coordinates,
 * decode sync packets, and find the single stand in a level.
 */
package com.sybeza.hats.common.hatstand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybeza.hats.client.gui.ModernHatsScreen;
import com.sybeza.hats.client.gui.widget.HatsIconButton;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.network.PacketSyncHatPart;

import host.HostLauncher;

import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A hat stand placed, used and edited by the player, then found again after a restart. */
class HatStandTest {

    /**
     * One directory serves both boots of the single test, so the second boot reopens the world
     * that the first one saved.
     */
    @TempDir
    static Path gameDir;

    @Test
    void placeUseEditAndKeepOverRestart() {
        // The host is booted here and stopped at the end, because the test reboots it partway
        // through.
        HostLauncher host = HostLauncher.boot(gameDir);
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
        // Picked from the creative inventory's tab into the hand.
        ItemStack picked = HostLauncher.creativeTab(CreativeModeTabs.FUNCTIONAL_BLOCKS).get(0).copy();
        // Two items, so the count check below can show that placing used exactly one.
        picked.setCount(2);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), picked);
        // A tick lets the client see the stack in its hand before it uses it.
        host.tick();

        // Used on the top of the floor block two blocks ahead.
        minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, new BlockPos(0, -1, 2), Direction.UP);
        host.tick();
        HatStandEntity stand = stand(player.level());
        // The floor block is at z 2, so the stand stands at its centre, 2.5, and on its top face
        // at y 0.
        assertEquals(2.5, stand.getZ());
        assertEquals(0.0, stand.getY());
        // The stack in the slot is this same object, so placing the stand lowered its count from 2
        // to 1.
        assertEquals(1, picked.getCount());

        // Used, the stand opens its menu on the client's copy of it.
        host.run("/hats give Player top_hat");
        // The drain throws away everything Bob has been sent up to now, so the sync check below
        // sees only packets sent after the equip.
        ServerPlayer bob = host.join("Bob");
        bob.connection.drainInbox();
        // The client's copy of the stand is found by the server entity's id.
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(stand.getId()), InteractionHand.MAIN_HAND);
        host.tick();
        Screen menu = assertInstanceOf(ModernHatsScreen.class, minecraft.screen);

        // The only hat in the grid, below the search box, then Equip; Remove; and both again.
        Identifier topHat = Identifier.fromNamespaceAndPath("hats", "top_hat");
        // The search box only serves as the anchor for the click on the hat cell below.
        AbstractWidget search = widget(menu, "hats.gui.search");
        // Remove is the icon at the top of the side column.
        AbstractWidget remove = (AbstractWidget) menu.children().stream().filter(HatsIconButton.class::isInstance).findFirst().orElseThrow();
        // The click lands at a fixed offset from the search box, where the test expects the top
        // hat's cell.
        click(menu, search.getX() + 27, search.getY() + 57);
        click(menu, "hats.gui.equip");
        host.tick();
        // The server's stand and the client's copy of it must both wear the hat.
        assertEquals(topHat, HatManager.getEquippedHatId(stand));
        assertEquals(topHat, HatManager.getEquippedHatId((HatStandEntity) minecraft.level.getEntity(stand.getId())));
        // Another player who sees the stand is sent its hat.
        assertTrue(hatSyncs(bob).stream().anyMatch(s -> s.startsWith(stand.getId() + " ") && s.contains("hats:top_hat")));
        // A Remove click from close by takes the hat off.
        click(menu, remove);
        host.tick();
        assertNull(HatManager.getEquippedHatId(stand));
        // The hat goes back on, so the refused Remove below has something to act on.
        click(menu, search.getX() + 27, search.getY() + 57);
        click(menu, "hats.gui.equip");
        host.tick();

        // The player walks 20 blocks off; there Remove is refused.
        player.setPos(20, 0, 2);
        // Twenty blocks away, this click must leave the hat in place.
        click(menu, remove);
        host.tick();
        assertEquals(topHat, HatManager.getEquippedHatId(stand));

        host.stop();
        // Rebooting on the same directory reopens the saved world, and the stand is looked up
        // again there.
        host = HostLauncher.boot(gameDir);
        assertEquals(topHat, HatManager.getEquippedHatId(stand(ServerLifecycleHooks.getCurrentServer().overworld())));
        host.stop();
    }

    /** The hat syncs in the player's inbox, as they travel: entity id and tag. */
    private static List<String> hatSyncs(ServerPlayer receiver) {
        // Draining empties Bob's inbox, so payloads that are not hat syncs are dropped from it as
        // well.
        List<String> synced = new ArrayList<>();
        for (CustomPacketPayload payload : receiver.connection.drainInbox()) {
            if (payload instanceof PacketSyncHatPart sync) {
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                // Each sync is written back to a fresh buffer, then read in the order it was
                // written, the entity id as an int and then its tag, making a string such as "<id>
                // <tag>".
                PacketSyncHatPart.STREAM_CODEC.encode(buf, sync);
                synced.add(buf.readInt() + " " + buf.readNbt());
            }
        }
        return synced;
    }

    private static AbstractWidget widget(Screen screen, String messageKey) {
        // Widgets carry translated text, so the key is translated before the compare.
        String message = Component.translatable(messageKey).getString();
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(message)) {
                return widget;
            }
        }
        // Fails the test when no child carries the text.
        throw new AssertionError("no widget " + message);
    }

    private static void click(Screen screen, String messageKey) {
        click(screen, widget(screen, messageKey));
    }

    private static void click(Screen screen, AbstractWidget widget) {
        // Clicks the centre of the widget, using integer halves of its size.
        click(screen, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    private static void click(Screen screen, double x, double y) {
        // Button 0 is the left mouse button.
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        screen.mouseClicked(event, false);
        // The release is sent as well, so widgets that act on release also fire.
        screen.mouseReleased(event);
    }

    private static HatStandEntity stand(ServerLevel level) {
        Entity found = null;
        // The assertion in the loop fails on a second stand, and the one after it fails when none
        // was found.
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof HatStandEntity) {
                assertNull(found, "one stand");
                found = entity;
            }
        }
        return assertInstanceOf(HatStandEntity.class, found);
    }
}
