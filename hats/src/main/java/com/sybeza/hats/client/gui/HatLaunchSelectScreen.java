/*
 * Lets the player choose which hat the launcher in a given hand will fire. init builds a list
 * whose first slot means a random hat, followed by the item ids of the player's unlocked hats, and
 * draws it as a scrollable grid of cells inside a fixed panel. Clicking a cell sends a
 * PacketSetLauncherHat with the id string, or ":random" for the first slot, and closes the screen.
 * Drawing, click hit-testing and scroll clamping each recompute the same grid geometry, so any
 * layout change must be made in all three. The game keeps running while the screen is open.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.client.gui.trade.TradeHatPreview;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketSetLauncherHat;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class HatLaunchSelectScreen extends Screen {

    /**
     * The panel is 260 by 180 pixels. Each cell takes a 48-pixel step, but its background is drawn
     * 44 pixels wide, leaving a 4-pixel gap.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 180;
    private static final int CELL = 48;

    private final InteractionHand hand;
    private final List<Identifier> hats = new ArrayList<>();
    /**
     * scroll is a pixel offset into the grid. It is clamped in mouseScrolled between 0 and the
     * grid height that overflows the visible area.
     */
    private int panelX, panelY, scroll;

    public HatLaunchSelectScreen(InteractionHand hand) {
        super(Component.translatable("hats.launcher.select"));
        this.hand = hand;
    }

    public static void open(InteractionHand hand) {
        Minecraft.getInstance().setScreen(new HatLaunchSelectScreen(hand));
    }

    @Override
    protected void init() {
        panelX = (width - PANEL_W) / 2;
        panelY = (height - PANEL_H) / 2;
        // init runs again on resize, so the list is rebuilt instead of appended to.
        hats.clear();
        // the null entry stands for a random hat
        hats.add(null);
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            for (Item item : HatsGui.unlockedHats(player)) {
                Identifier id = BuiltInRegistries.ITEM.getKey(item);
                // Items without a registry key are skipped, since there is no id to send to the
                // server.
                if (id != null) hats.add(id);
            }
        }
        // The Done button is centred at the bottom of the panel, below the grid area.
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(panelX + PANEL_W / 2 - 40, panelY + PANEL_H - 22, 80, 18).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws a one-pixel dark border by filling a slightly larger rectangle before the panel
        // body.
        graphics.fill(panelX - 1, panelY - 1, panelX + PANEL_W + 1, panelY + PANEL_H + 1, 0xFF555555);
        graphics.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xFFC6C6C6);
        graphics.text(font, title, panelX + 8, panelY + 6, 0xFF222222, false);
        Player player = Minecraft.getInstance().player;
        // (260 - 16) / 48 truncates to 5 columns. The max guards against zero columns if the panel
        // were made narrower than one cell.
        int cols = Math.max(1, (PANEL_W - 16) / CELL);
        int gridX = panelX + 8, gridY = panelY + 22;
        // The grid is 130 pixels tall, leaving the bottom of the panel for the Done button.
        int gridH = PANEL_H - 50;
        // Clips cells that are partly scrolled out of the grid area.
        graphics.enableScissor(gridX - 2, gridY, panelX + PANEL_W - 6, gridY + gridH);
        for (int i = 0; i < hats.size(); i++) {
            int col = i % cols, row = i / cols;
            int x = gridX + col * CELL;
            // Cells start 2 pixels below the grid top and move up as scroll increases.
            int y = gridY + row * CELL + 2 - scroll;
            // Cells entirely above or below the visible area are skipped. Partly visible ones are
            // drawn and trimmed by the scissor.
            if (y + CELL < gridY || y > gridY + gridH) continue;
            graphics.fill(x, y, x + CELL - 4, y + CELL - 4, 0xFF404040);
            Identifier id = hats.get(i);
            if (id == null) {
                graphics.centeredText(font, "?", x + CELL / 2 - 2, y + CELL / 2 - 8, 0xFFFFFFFF);
            } else if (player != null) {
                // Shows the hat on the player, sized to a 44 by 32 area inside the cell.
                var stack = TradeHats.item(id); if (stack != null) TradeHatPreview.render(graphics, player, stack, x, y, 44, 32);
                int count = ClientHatUnlocks.count(id);
                // A count badge appears only when more than one of that hat is unlocked.
                if (count > 1) graphics.text(font, "x" + count, x + 4, y + CELL - 16, 0xFFFFFFFF, false);
            }
        }
        graphics.disableScissor();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        int cols = Math.max(1, (PANEL_W - 16) / CELL);
        int gridX = panelX + 8, gridY = panelY + 22;
        int gridH = PANEL_H - 50;
        if (mouseY >= gridY && mouseY < gridY + gridH) {
            // floor rather than a cast, so a click just left of the grid gives column -1 and is
            // rejected instead of rounding to column 0.
            int col = (int) Math.floor((mouseX - gridX) / CELL);
            int row = (int) ((mouseY - gridY - 2 + scroll) / CELL);
            // For example, with scroll 0 a click at gridX + 100, gridY + 60 gives column 2, row 58
            // / 48 = 1, and index 1 * 5 + 2 = 7. Clicks in the gap between cells count for the
            // cell to their left or above.
            int index = row * cols + col;
            if (col >= 0 && col < cols && index >= 0 && index < hats.size()) {
                Identifier id = hats.get(index);
                // ":random" is the string the server receives for the random slot. Any other
                // choice is sent as the full item id.
                HatPacketHandler.sendToServer(new PacketSetLauncherHat(id == null ? ":random" : id.toString(), hand));
                onClose();
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int cols = Math.max(1, (PANEL_W - 16) / CELL);
        // The scroll limit is the grid's full height minus the 130 visible pixels. Twelve entries
        // make 3 rows of 144 pixels, so the limit is 14. Each wheel notch moves 12 pixels, and
        // scrolling up lowers the offset.
        int rows = (int) Math.ceil((double) hats.size() / cols);
        int max = Math.max(0, rows * CELL - (PANEL_H - 50));
        scroll = Math.max(0, Math.min(max, scroll - (int) (scrollY * 12)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
