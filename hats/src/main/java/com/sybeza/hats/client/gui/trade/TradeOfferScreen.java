/*
 * Lets the local player build a two-sided hat trade offer with one partner and send it. The left
 * grid lists the player's own hats, or the client unlock override list when one is set, and the
 * right grid lists the partner's inventory as cached in ClientTradeState. Each grid has its own
 * search filter and scroll offset. Clicking a cell toggles that hat in an ordered selection set;
 * each centre slot previews the last-added hat of its side, and clicking the slot removes that
 * hat. Every frame first checks for a queued trade error, which replaces drawing with a red
 * overlay message and a return to the Hats menu.
 */
package com.sybeza.hats.client.gui.trade;

import com.sybeza.hats.client.gui.HatNameScroller;
import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.client.trade.ClientTradeFlow;
import com.sybeza.hats.client.trade.ClientTradeState;
import com.sybeza.hats.common.capability.HatDataCapability;
import com.sybeza.hats.common.hat.PlayerHatData;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.trade.PacketSendTradeOffer;
import com.sybeza.hats.common.trade.TradeErrorType;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

public class TradeOfferScreen extends Screen {

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 220;

    // 3D preview cell.
    private static final int CELL_W = 54;
    private static final int CELL_H = 66;
    private static final int SCROLL_W = 7;
    private static final int GRID_COLS = 2;
    /**
     * 54 * 2 + 7 = 115 pixels: two columns of cells plus the scrollbar strip on their right.
     */
    private static final int GRID_W = CELL_W * GRID_COLS + SCROLL_W;
    /**
     * Two rows of cells (132 pixels) already exceed this height, so three or more hats make the
     * grid scrollable, e.g. maxScroll(3) = 132 - 128 = 4.
     */
    private static final int GRID_H = 128;

    private static final int SLOT_SIZE = 60;

    /**
     * Used both as the offer's recipient in the packet and as the key for looking up the partner's
     * inventory and equipped hat in ClientTradeState.
     */
    private final UUID targetUuid;
    private final String targetName;

    /**
     * All layout positions are recomputed in init from the current screen size; the drawing and
     * mouse handlers only read them.
     */
    private int panelX, panelY;
    private int leftGridX, rightGridX, gridY;
    private int leftSlotX, rightSlotX, slotY;

    /**
     * Pixel offsets into each grid, kept within [0, maxScroll] by mouseScrolled and reset to 0
     * whenever that side's filter text changes.
     */
    private int leftScroll;
    private int rightScroll;

    /**
     * Insertion order matters: lastOf returns the most recently added hat, which the slot previews
     * and removeLast drops.
     */
    private final Set<Identifier> leftSelected = new LinkedHashSet<>();
    private final Set<Identifier> rightSelected = new LinkedHashSet<>();

    // Per-grid search filters (stored lowercased so matching is a single plain contains()).
    private String leftFilter = "";
    private String rightFilter = "";
    private @Nullable EditBox leftSearch;
    private @Nullable EditBox rightSearch;
    /**
     * Kept so updateButtons can toggle it; null until init has run, which updateButtons checks
     * for.
     */
    private @Nullable Button tradeButton;

    public TradeOfferScreen(UUID targetUuid, String targetName) {
        super(Component.translatable("hats.trade.with", targetName));
        this.targetUuid = targetUuid;
        this.targetName = targetName;
    }

    @Override
    protected void init() {
        // Centres the panel, e.g. a width of 854 gives panelX = (854 - 420) / 2 = 217.
        this.panelX = (this.width - PANEL_W) / 2;
        this.panelY = (this.height - PANEL_H) / 2;
        this.leftGridX = this.panelX + 8;
        // Mirrors the left grid so the right grid ends 8 pixels inside the panel's right edge.
        this.rightGridX = this.panelX + PANEL_W - 8 - GRID_W;
        this.gridY = this.panelY + 32;
        int centerX = this.panelX + PANEL_W / 2;
        // The two slots sit 18 pixels either side of the panel centre, leaving a 36 pixel gap that
        // renderArrow spans.
        this.leftSlotX = centerX - SLOT_SIZE - 18;
        this.rightSlotX = centerX + 18;
        // Centres the slots on the grids vertically: gridY + 64 - 30 = gridY + 34.
        this.slotY = this.gridY + GRID_H / 2 - SLOT_SIZE / 2;

        // 115 - 7 - 2 = 106 pixels, so each search box sits under the cell area and stops short of
        // the scrollbar.
        int searchW = GRID_W - SCROLL_W - 2;
        int searchY = this.gridY + GRID_H + 2;
        this.leftSearch = new EditBox(this.font, this.leftGridX + 1, searchY, searchW, 14, Component.translatable("hats.gui.search"));
        this.leftSearch.setHint(Component.translatable("hats.gui.search"));
        // Scroll is reset because the filtered list can be much shorter than the current offset
        // would allow.
        this.leftSearch.setResponder(s -> {
            this.leftFilter = s.toLowerCase(Locale.ROOT);
            this.leftScroll = 0;
        });
        this.addRenderableWidget(this.leftSearch);
        this.rightSearch = new EditBox(this.font, this.rightGridX + 1, searchY, searchW, 14, Component.translatable("hats.gui.search"));
        this.rightSearch.setHint(Component.translatable("hats.gui.search"));
        this.rightSearch.setResponder(s -> {
            this.rightFilter = s.toLowerCase(Locale.ROOT);
            this.rightScroll = 0;
        });
        this.addRenderableWidget(this.rightSearch);

        // Cancel returns to partner selection via back(), unlike an error, which returns to the
        // Hats menu.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> this.back())
                .bounds(centerX - 80, this.panelY + PANEL_H - 22, 70, 18).build());
        this.tradeButton = this.addRenderableWidget(Button.builder(Component.translatable("hats.gui.trade"),
                b -> this.sendOffer())
                .bounds(centerX + 10, this.panelY + PANEL_H - 22, 70, 18).build());
        // Selections live in fields that init does not clear, so after a resize the button state
        // is restored from them here.
        this.updateButtons();
    }

    /**
     * The builder state is closed before leaving, so the partner select screen starts without it.
     */
    private void back() {
        ClientTradeFlow.closeBuilder();
        Minecraft.getInstance().setScreen(new TradePartnerSelectScreen());
    }

    private void updateButtons() {
        if (this.tradeButton != null) {
            this.tradeButton.active = !this.leftSelected.isEmpty() || !this.rightSelected.isEmpty();
        }
    }

    private void sendOffer() {
        // The sets are copied into lists, and LinkedHashSet iteration keeps the order in which
        // hats were picked.
        HatPacketHandler.sendToServer(new PacketSendTradeOffer(this.targetUuid,
                new ArrayList<>(this.leftSelected), new ArrayList<>(this.rightSelected)));
        // Remember what was just offered.
        ClientTradeState.setPendingOutgoing(this.leftSelected, this.rightSelected);
        // Closing the builder and then clearing the screen returns the player to the game rather
        // than to a menu.
        ClientTradeFlow.closeBuilder();
        Minecraft.getInstance().setScreen(null);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // A pending trade error: tell the player, then return to the Hats menu instead of sitting here.
        TradeErrorType error = ClientTradeState.consumeError();
        // Returning right after handleError skips all drawing for this frame, since the screen has
        // already been replaced.
        if (error != null) {
            handleError(error);
            return;
        }

        // Outer dark border, light panel body, a one-pixel white highlight along the top and a
        // dark shadow line along the bottom.
        graphics.fill(this.panelX - 1, this.panelY - 1, this.panelX + PANEL_W + 1, this.panelY + PANEL_H + 1, 0xFF555555);
        graphics.fill(this.panelX, this.panelY, this.panelX + PANEL_W, this.panelY + PANEL_H, 0xFFC6C6C6);
        graphics.fill(this.panelX + 1, this.panelY + 1, this.panelX + PANEL_W - 1, this.panelY + 2, 0xFFFFFFFF);
        graphics.fill(this.panelX + 1, this.panelY + PANEL_H - 2, this.panelX + PANEL_W - 1, this.panelY + PANEL_H - 1, 0xFF555555);
        graphics.text(this.font, this.title, this.panelX + (PANEL_W - this.font.width(this.title)) / 2, this.panelY + 8, 0xFF222222, false);

        Player player = Minecraft.getInstance().player;
        // Column labels: "You" over your column, the partner's name over theirs.
        String localName = player != null ? player.getGameProfile().name() : "You";
        graphics.text(this.font, Component.translatable("hats.trade.you", localName), this.leftGridX, this.gridY - 12, 0xFF222222, false);
        Component them = Component.translatable("hats.trade.them", this.targetName);
        // Right-aligned so the partner label ends at the right grid's outer edge.
        graphics.text(this.font, them, this.rightGridX + GRID_W - this.font.width(them), this.gridY - 12, 0xFF222222, false);

        // The source lists are rebuilt every frame, so inventory updates and filter edits show
        // without any refresh call.
        this.renderGrid(graphics, mouseX, mouseY, true, player, this.sourceList(true), this.leftScroll);
        this.renderGrid(graphics, mouseX, mouseY, false, player, this.sourceList(false), this.rightScroll);
        this.renderSlot(graphics, this.leftSlotX, lastOf(this.leftSelected), this.leftSelected.size(), player);
        this.renderSlot(graphics, this.rightSlotX, lastOf(this.rightSelected), this.rightSelected.size(), player);
        this.renderArrow(graphics, !this.leftSelected.isEmpty(), !this.rightSelected.isEmpty());
        // Called last so the search boxes and buttons draw over the panel.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Show the player why the trade was dropped, then leave the trade flow and return to the Hats menu. */
    private void handleError(TradeErrorType error) {
        // The overlay message needs a player, but closing the builder and opening the Hats menu
        // happen either way.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendOverlayMessage(Component.translatable(error.messageKey()).withStyle(ChatFormatting.RED));
        }
        ClientTradeFlow.closeBuilder();
        HatsGui.open();
    }

    /**
     * Builds the filtered hat list for one side. Matching uses the translated item name, or the
     * identifier path when no item is registered for it, lowercased so the search is
     * case-insensitive against the already lowercased filter. An empty filter matches everything.
     */
    private List<Identifier> sourceList(boolean left) {
        List<Identifier> list = new ArrayList<>();
        String filter = left ? this.leftFilter : this.rightFilter;
        Player player = Minecraft.getInstance().player;
        if (left) {
            // Without a local player there is no capability data to read, so the left grid stays
            // empty.
            if (player == null) {
                return list;
            }
            Collection<Identifier> owned = ClientHatUnlocks.hasOverride()
                    ? ClientHatUnlocks.all()
                    : TradeHats.inventory(player, player.getData(HatDataCapability.HAT_DATA));
            for (Identifier id : owned) {
                Item item = TradeHats.item(id);
                String name = item == null ? id.getPath() : Component.translatable(item.getDescriptionId()).getString();
                if (filter.isEmpty() || name.toLowerCase(Locale.ROOT).contains(filter)) {
                    list.add(id);
                }
            }
        } else {
            List<Identifier> peer = ClientTradeState.getPeerInventory(this.targetUuid);
            // Null means the partner's inventory has not arrived yet; the empty list makes
            // renderGrid show its loading text.
            if (peer == null) {
                return list;
            }
            for (Identifier id : peer) {
                Item item = TradeHats.item(id);
                String name = item == null ? id.getPath() : Component.translatable(item.getDescriptionId()).getString();
                if (filter.isEmpty() || name.toLowerCase(Locale.ROOT).contains(filter)) {
                    list.add(id);
                }
            }
        }
        return list;
    }

    private void renderGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean left,
                            @Nullable Player player, List<Identifier> source, int scroll) {
        int gx = left ? this.leftGridX : this.rightGridX;
        // The dark background covers only the cell area; renderScrollbar fills the strip to its
        // right.
        graphics.fill(gx, this.gridY, gx + GRID_W - SCROLL_W, this.gridY + GRID_H, 0xFF3B3B3B);
        if (source.isEmpty()) {
            // Any empty list shows this text, so an empty right grid reads as loading whether the
            // partner data is absent or the filter matched nothing.
            String text = Component.translatable(left ? "hats.gui.no_hats" : "hats.trade.loading").getString();
            graphics.text(this.font, text, gx + 4, this.gridY + 4, 0xFFAAAAAA, false);
        } else if (player != null) {
            // Clips to one pixel inside the grid so partly scrolled cells are cut at the grid
            // edge.
            graphics.enableScissor(gx + 1, this.gridY + 1, gx + GRID_W - SCROLL_W - 1, this.gridY + GRID_H - 1);
            int row = 0;
            int col = 0;
            Set<Identifier> selected = left ? this.leftSelected : this.rightSelected;
            for (int i = 0; i < source.size(); i++) {
                // Index i lands at column i % 2 and row i / 2, e.g. i = 3 gives cx = gx + 54 and
                // cy = gridY + 66 - scroll.
                int cx = gx + col * CELL_W;
                int cy = this.gridY + row * CELL_H - scroll;
                // Cells wholly above or below the visible window are skipped, but col and row
                // still advance so later cells keep their positions.
                if (cy + CELL_H > this.gridY && cy < this.gridY + GRID_H) {
                    Identifier id = source.get(i);
                    // Also requires the mouse to be inside the grid, so the clipped-off part of a
                    // half-visible cell does not highlight.
                    boolean hovered = mouseX >= cx && mouseX < cx + CELL_W && mouseY >= cy && mouseY < cy + CELL_H
                            && mouseY >= this.gridY && mouseY < this.gridY + GRID_H;
                    boolean on = selected.contains(id);
                    int cell = hovered || on ? 0xFF505060 : 0xFF404040;
                    graphics.fill(cx, cy, cx + CELL_W, cy + CELL_H, cell);
                    Item item = TradeHats.item(id);
                    if (item != null) {
                        TradeHatPreview.render(graphics, player, item, cx, cy, CELL_W, CELL_H);
                    }
                    // Mark the hat the owner is currently wearing in this cell.
                    Identifier equipped = left ? TradeHats.equippedId(player) : ClientTradeState.getPeerEquipped(this.targetUuid);
                    // Stays false when the equipped id is null, as equals on a non-null id never
                    // matches null.
                    if (id.equals(equipped)) {
                        graphics.fill(cx + 1, cy + 1, cx + CELL_W - 1, cy + CELL_H - 1, 0x88000000);
                    }
                    if (on) {
                        // A green bar on the cell's left edge marks it as part of the offer.
                        graphics.fill(cx + 1, cy + 1, cx + 5, cy + CELL_H - 1, 0xFF44FF44);
                    }
                }
                col++;
                if (col >= GRID_COLS) {
                    col = 0;
                    row++;
                }
            }
            graphics.disableScissor();
        }
        // Drawn even for an empty list, so the grid keeps its full width.
        this.renderScrollbar(graphics, gx + GRID_W - SCROLL_W, source.size(), scroll);
    }

    private void renderScrollbar(GuiGraphicsExtractor graphics, int barX, int total, int scroll) {
        graphics.fill(barX, this.gridY, barX + SCROLL_W, this.gridY + GRID_H, 0xFF2A2A2A);
        int max = maxScroll(total);
        if (max <= 0) {
            return;
        }
        int track = GRID_H - 2;
        // Thumb size shrinks as the hidden part grows, e.g. six hats give max = 3 * 66 - 128 = 70
        // and thumbH = 126 * 126 / 196 = 81, never below 14.
        int thumbH = Math.max(14, track * track / (track + max));
        // Maps scroll 0..max onto the free track, e.g. scroll 35 of 70 with thumbH 81 places the
        // thumb (126 - 81) * 0.5 = 22 pixels down.
        int thumbY = this.gridY + 1 + (int) ((track - thumbH) * (float) scroll / max);
        graphics.fill(barX + 1, thumbY, barX + SCROLL_W - 1, thumbY + thumbH, 0xFF777777);
    }

    private void renderSlot(GuiGraphicsExtractor graphics, int slotX, @Nullable Identifier id, int selectedCount, @Nullable Player player) {
        graphics.fill(slotX - 1, this.slotY - 1, slotX + SLOT_SIZE + 1, this.slotY + SLOT_SIZE + 1, 0xFF222222);
        graphics.fill(slotX, this.slotY, slotX + SLOT_SIZE, this.slotY + SLOT_SIZE, 0xFF555555);
        // With nothing selected, only the empty slot frame is drawn.
        if (id == null || player == null) {
            return;
        }
        Item item = TradeHats.item(id);
        if (item != null) {
            TradeHatPreview.render(graphics, player, item, slotX, this.slotY, SLOT_SIZE, SLOT_SIZE);
            // The slot previews only the last selected hat, so with more than one selected, show the count.
            if (selectedCount > 1) {
                String count = "x" + selectedCount;
                int cw = this.font.width(count);
                int badgeR = slotX + SLOT_SIZE - 1;
                int badgeB = this.slotY + SLOT_SIZE - 1;
                // A translucent blue badge sized to the text, anchored one pixel inside the slot's
                // bottom-right corner.
                graphics.fill(badgeR - cw - 3, badgeB - 10, badgeR, badgeB, 0xCC1A4A8A);
                graphics.text(this.font, count, badgeR - cw - 1, badgeB - 9, 0xFFFFFFFF, false);
            }
            // Hat name under the slot.
            HatNameScroller.draw(graphics, this.font, Component.translatable(item.getDescriptionId()).getString(), slotX, this.slotY + SLOT_SIZE + 4, SLOT_SIZE, 0xFF222222);
        }
    }

    private void renderArrow(GuiGraphicsExtractor graphics, boolean leftHas, boolean rightHas) {
        // Runs from just past the left slot's border to just before the right slot; it darkens
        // once either side has a selection.
        int x1 = this.leftSlotX + SLOT_SIZE + 1;
        int x2 = this.rightSlotX - 2;
        int y = this.slotY + SLOT_SIZE / 2;
        graphics.fill(x1, y, x2, y + 2, leftHas || rightHas ? 0xFF333333 : 0xFF777777);
    }

    /**
     * Walks the whole set because LinkedHashSet offers no direct access to its last element;
     * returns null for an empty set.
     */
    private static @Nullable Identifier lastOf(Set<Identifier> selected) {
        Identifier last = null;
        for (Identifier id : selected) {
            last = id;
        }
        return last;
    }

    private int maxScroll(int total) {
        // Rows are rounded up, e.g. five hats need three rows, so 198 - 128 = 70; up to two hats
        // fit in one row and give 0.
        int rows = (int) Math.ceil(total / (double) GRID_COLS);
        return Math.max(0, rows * CELL_H - GRID_H);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Selection over the two 3D grids, and removing a selection by clicking a slot.
        if (button == 0) {
            // The left grid is tried first; either call returns true for any click inside its cell
            // area, so such clicks never reach the widgets.
            if (this.handleGridClick(mouseX, mouseY, true) || this.handleGridClick(mouseX, mouseY, false)) {
                return true;
            }
            // Clicking a slot drops the most recently added hat of that side, the one the slot is
            // previewing.
            if (mouseX >= this.leftSlotX && mouseX < this.leftSlotX + SLOT_SIZE && mouseY >= this.slotY && mouseY < this.slotY + SLOT_SIZE) {
                this.removeLast(this.leftSelected);
                return true;
            }
            if (mouseX >= this.rightSlotX && mouseX < this.rightSlotX + SLOT_SIZE && mouseY >= this.slotY && mouseY < this.slotY + SLOT_SIZE) {
                this.removeLast(this.rightSelected);
                return true;
            }
        }
        // Clicks outside the grids and slots, and all non-left buttons, go to the widgets through
        // the base class.
        return super.mouseClicked(event, doubleClick);
    }

    private boolean handleGridClick(double mouseX, double mouseY, boolean left) {
        int gx = left ? this.leftGridX : this.rightGridX;
        // The scrollbar strip is excluded, so clicks there fall through to the next check.
        if (mouseX < gx || mouseX >= gx + GRID_W - SCROLL_W || mouseY < this.gridY || mouseY >= this.gridY + GRID_H) {
            return false;
        }
        List<Identifier> source = this.sourceList(left);
        int scroll = left ? this.leftScroll : this.rightScroll;
        int col = (int) (mouseX - gx) / CELL_W;
        // Adds the scroll offset before dividing, e.g. a click 100 pixels below gridY with scroll
        // 40 hits row 140 / 66 = 2.
        int row = (int) (mouseY - this.gridY + scroll) / CELL_H;
        int index = row * GRID_COLS + col;
        // Clicks on blank space past the last hat are still consumed without changing the
        // selection.
        if (col >= GRID_COLS || index < 0 || index >= source.size()) {
            return true;
        }
        Identifier id = source.get(index);
        Set<Identifier> selected = left ? this.leftSelected : this.rightSelected;
        // A failed add means the hat was already selected, so the click deselects it; selecting it
        // again later moves it to the end of the order.
        if (!selected.add(id)) {
            selected.remove(id);
        }
        this.updateButtons();
        return true;
    }

    private void removeLast(Set<Identifier> selected) {
        if (selected.isEmpty()) {
            return;
        }
        Identifier last = lastOf(selected);
        selected.remove(last);
        this.updateButtons();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Unlike clicks, this region includes the scrollbar strip. Each wheel notch moves 12
        // pixels, a positive scrollY lowers the offset, and the result is clamped to 0 and the
        // side's maxScroll.
        if (mouseX >= this.leftGridX && mouseX < this.leftGridX + GRID_W && mouseY >= this.gridY && mouseY < this.gridY + GRID_H) {
            this.leftScroll = (int) Math.max(0.0, Math.min(this.maxScroll(this.sourceList(true).size()), this.leftScroll - scrollY * 12.0));
            return true;
        }
        if (mouseX >= this.rightGridX && mouseX < this.rightGridX + GRID_W && mouseY >= this.gridY && mouseY < this.gridY + GRID_H) {
            this.rightScroll = (int) Math.max(0.0, Math.min(this.maxScroll(this.sourceList(false).size()), this.rightScroll - scrollY * 12.0));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
