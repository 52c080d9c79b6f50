package com.sybeza.hats.client.network;

import com.sybeza.hats.client.gui.toast.HatToast;
import com.sybeza.hats.common.network.PacketHatUnlocked;

import net.minecraft.class_310;

/**
 * Client-side handler for PacketHatUnlocked.
 * Shows a HatToast for the unlocked hat.
 */
public final class PacketHatUnlockedClient {

    private PacketHatUnlockedClient() {}

    public static void handle(PacketHatUnlocked msg) {
        class_310 mc = class_310.method_1551();
        // A packet can arrive before a client player exists, and the toast is skipped rather than
        // queued for later.
        if (mc.field_1724 == null) return;
        mc.method_1566().method_1999(new HatToast(msg.getHatStack()));
    }
}
