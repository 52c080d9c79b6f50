package com.sybeza.hats.client.network;

import com.sybeza.hats.client.gui.toast.HatToast;
import com.sybeza.hats.common.network.PacketHatUnlocked;

import net.minecraft.client.Minecraft;

/**
 * Client-side handler for PacketHatUnlocked.
 * Shows a HatToast for the unlocked hat.
 */
public final class PacketHatUnlockedClient {

    private PacketHatUnlockedClient() {}

    public static void handle(PacketHatUnlocked msg) {
        Minecraft mc = Minecraft.getInstance();
        // A packet can arrive before a client player exists, and the toast is skipped rather than
        // queued for later.
        if (mc.player == null) return;
        mc.getToastManager().addToast(new HatToast(msg.getHatStack()));
    }
}
