/*
 * Builds and opens the player's own hat menu as a modern or legacy screen, picked from config on
 * each call, and tells the server which menu kind opened according to the hat mode. refreshIfOpen
 * replaces a visible hat menu with a fresh one, routing stand menus back through HatStandGui so
 * they reopen for the same stand, while getPreviewEntity reads the preview target from whichever
 * of the two screens is showing. unlockedHats filters the item registry down to the hats a menu
 * may list.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.hat.GuiStyle;
import com.sybeza.hats.common.hat.HatContributor;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketOpenCosmeticMenu;
import com.sybeza.hats.common.network.PacketOpenHuntingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public final class HatsGui {
    private HatsGui() {
    }

    public static Screen create() {
        // Uses Config.guiStyle, not the separate stand style that HatStandGui reads.
        return Config.guiStyle == GuiStyle.MODERN ? new ModernHatsScreen() : new HatScreen();
    }

    /** Tell the server which hat menu was opened; hat stand menus send nothing. */
    public static void notifyMenuOpened(boolean hatStand) {
        if (hatStand) {
            return;
        }
        // Any mode other than COSMETIC sends the hunting packet.
        if (Config.hatMode == HatMode.COSMETIC) {
            HatPacketHandler.sendToServer(new PacketOpenCosmeticMenu());
        } else {
            HatPacketHandler.sendToServer(new PacketOpenHuntingMenu());
        }
    }

    public static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a player, no menu is opened.
        if (minecraft.player == null) {
            return;
        }

        minecraft.setScreen(create());
    }

    /** Rebuild the open hat menu, or no-op if it is not visible. */
    public static void refreshIfOpen() {
        Minecraft minecraft = Minecraft.getInstance();
        // Reopening builds a fresh screen from the current config, so a changed style takes
        // effect; a hat stand's menu reopens for the same stand.
        if (isHatMenu(minecraft.screen)) {
            // The cast holds because isHatMenu admits only these two screen types; a negative ID
            // marks a menu that is not bound to a stand.
            int standId = minecraft.screen instanceof HatScreen legacy ? legacy.standEntityId()
                    : ((ModernHatsScreen) minecraft.screen).standEntityId();
            if (standId >= 0) minecraft.setScreen(HatStandGui.create(standId)); else open();
        }
    }

    public static boolean isHatMenu(Screen screen) {
        return screen instanceof HatScreen || screen instanceof ModernHatsScreen;
    }

    public static LivingEntity getPreviewEntity() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof HatScreen legacy) {
            return legacy.previewTarget();
        }
        if (minecraft.screen instanceof ModernHatsScreen modern) {
            return modern.previewTarget();
        }
        // Null when neither hat screen is showing, so callers must check.
        return null;
    }

    public static List<Item> unlockedHats(Player player) {
        List<Item> hats = new ArrayList<>();
        // A null player yields an empty list, never null.
        if (player == null) {
            return hats;
        }

        // Creative players and cosmetic mode see every eligible hat, owned or not.
        boolean showAll = player.isCreative() || Config.hatMode == HatMode.COSMETIC;

        for (Item item : BuiltInRegistries.ITEM.stream().toList()) {
            if (!(item instanceof HatItem)) {
                continue;
            }

            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || !id.getNamespace().equals("hats")) {
                continue;
            }

            // The check ignores case, so a path such as "tophat_ICON" is skipped.
            if (id.getPath().toLowerCase(Locale.ROOT).contains("icon")) {
                continue;
            }

            if (Config.disableContributorHats && HatContributor.isContributor(item, id)) {
                continue;
            }

            // A client-side override, when present, fully replaces the player's stored hat data.
            boolean owned = ClientHatUnlocks.hasOverride()
                    ? ClientHatUnlocks.has(id)
                    : player.getData(HatDataCapability.HAT_DATA).hasHat(id);
            if (!showAll && !owned) {
                continue;
            }

            hats.add(item);
        }

        return hats;
    }
}
