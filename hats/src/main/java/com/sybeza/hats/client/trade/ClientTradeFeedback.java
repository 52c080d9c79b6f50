/*
 * Shows the result of a finished trade to the local player as an action-bar message and opens the
 * hats screen when the trade was accepted.
 */
package com.sybeza.hats.client.trade;

import com.sybeza.hats.client.gui.HatsGui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientTradeFeedback {
    private ClientTradeFeedback() {
    }

    public static void onResolved(boolean accepted, String otherName) {
        Minecraft mc = Minecraft.getInstance();
        // Without a local player nothing is shown and the screen is not opened.
        if (mc.player == null) {
            return;
        }
        // The other player's name fills the translated message, green for accepted and red for
        // declined.
        Component msg = accepted
                ? Component.translatable("hats.trade.accepted", otherName).withStyle(ChatFormatting.GREEN)
                : Component.translatable("hats.trade.declined", otherName).withStyle(ChatFormatting.RED);
        mc.player.sendOverlayMessage(msg);
        if (accepted) {
            HatsGui.open();
        }
    }
}
