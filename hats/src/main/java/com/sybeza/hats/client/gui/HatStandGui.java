package com.sybeza.hats.client.gui;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.modern.ModernGuiCamera;
import com.sybeza.hats.common.hatstand.HatStandGuiStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class HatStandGui {
    private HatStandGui() {
    }

    public static Screen create(int entityId) {
        // The stand GUI follows its own style setting, independent of the player hat menu style.
        return Config.hatStandGuiStyle == HatStandGuiStyle.MODERN ? new ModernHatsScreen(entityId)
                : new HatScreen(entityId);
    }

    /** Reset the preview camera orbit, then open the stand GUI for the given entity. */
    public static void open(int entityId) {
        // Clears any orbit left over from an earlier preview, so every stand GUI opens with the
        // default camera view.
        ModernGuiCamera.resetOrbit();
        Minecraft.getInstance().setScreen(create(entityId));
    }
}
