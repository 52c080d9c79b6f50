/*
 * Draws a scrollable, text-filtered grid of hat items, where each cell shows a player preview
 * wearing the hat, a vertical name in the hat's rarity colour, an unlock count and a pop-out menu
 * for favouriting or opening accessories. refreshHats fills the master list and setFilter narrows
 * it into the filtered list. Both render and mouseClicked index into that filtered list, and the
 * menu index is reset whenever the list changes. Opening the accessory option switches the widget
 * into a second mode that replaces the grid with a large card and a scrollable accessory list.
 * Clicks there toggle accessories on a private stack copy and report fresh copies through
 * onAccessoryStack, while selection changes go out through onSelect.
 */
package com.sybeza.hats.client.gui.modern;

import com.sybeza.hats.client.gui.HatPreviewRenderer;
import com.sybeza.hats.client.gui.widget.HatsIcons;
import com.sybeza.hats.client.gui.widget.HatsWidgets;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.common.hat.HatAccessories;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatRarity;
import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Implements the screen listener and narration interfaces so a screen can route input here;
 * updateNarration writes nothing, so the grid adds no narration text.
 */
public class ModernHatGridWidget implements GuiEventListener, NarratableEntry {

    /**
     * The column count comes from these sizes. For example, a width of 200 gives a grid width of
     * 192, and 192 / 54 gives 3 columns with 30 spare pixels on the right.
     */
    public static final int CELL_W   = 54;
    public static final int CELL_H   = 66;
    public static final int SCROLL_W = 7;                  // scrollbar width in pixels
    /**
     * Also subtracted from the preview area, so player previews never draw under the name strip.
     */
    private static final int STRIP_W   = 10;               // name strip width on right of cell
    private static final int BTN_SZ    = 11;               // hamburger button size
    private static final int BTN_GAP   = 2;                // px gap between option buttons
    private static final int MENU_Z    = 450;

    private final Minecraft minecraft;
    private final Font font;
    private final Consumer<@Nullable Item> onSelect;
    private final Consumer<ItemStack> onAccessoryStack;
    private final Supplier<ItemStack> stagedHat;

    private final int x, y, width, height, cols;
    /**
     * Pixels the grid content is shifted up. Input handlers clamp it to 0..maxScroll, and
     * setFilter resets it to 0.
     */
    private int scrollOffset;

    private boolean scrollDragging;
    /**
     * Captured when the thumb is pressed; mouseDragged computes the offset from these starting
     * values rather than adding deltas frame by frame.
     */
    private int scrollDragStartY, scrollDragStartOffset;

    /**
     * allHats is the unfiltered list in caller order; filtered keeps that order and holds only the
     * entries matching currentFilter.
     */
    private final List<Item> allHats  = new ArrayList<>();
    private final List<Item> filtered = new ArrayList<>();
    private String currentFilter = "";

    @Nullable private Item selected;
    /**
     * Both are indices into filtered, with -1 meaning none; they are only meaningful until
     * filtered is rebuilt.
     */
    private int hoveredIdx  = -1;
    private int menuOpenIdx = -1;

    private boolean focused, visible = true;

    /**
     * Accessory mode state: accessoryViewStack is the widget's own copy that toggles mutate, and
     * accScrollOffset scrolls the accessory list independently of the grid.
     */
    private boolean inAccessoryView   = false;
    @Nullable private ItemStack accessoryViewStack = null;
    private int accScrollOffset = 0;

    public ModernHatGridWidget(Minecraft minecraft,
                               int x, int y, int width, int height,
                               Consumer<@Nullable Item> onSelect,
                               Consumer<ItemStack> onAccessoryStack,
                               Supplier<ItemStack> stagedHat) {
        this.minecraft       = minecraft;
        this.font            = minecraft.font;
        this.onSelect        = onSelect;
        this.onAccessoryStack= onAccessoryStack;
        this.stagedHat       = stagedHat;
        this.x = x; this.y = y; this.width = width; this.height = height;
        // Fixed at construction and kept at least 1, so totalRows never divides by zero even when
        // the widget is narrower than one cell.
        this.cols = Math.max(1, gridW() / CELL_W);
    }

    // The drawable grid area — widget width minus the reserved scrollbar strip.
    private int gridW() { return width - SCROLL_W - 1; }

    /**
     * Rounds partial rows up. For example, 7 hats in 3 columns give 3 rows.
     */
    private int totalRows() { return (int) Math.ceil((double) filtered.size() / cols); }
    /**
     * Content height beyond the visible height, or 0 when everything fits. For example, 3 rows ×
     * 66 = 198 against a height of 150 gives 48.
     */
    private int maxScroll()  { return Math.max(0, totalRows() * CELL_H - height); }

    /**
     * Reapplies the current filter to the new list and closes any open menu, because old indices
     * may now point at different hats; the scroll offset is left as it was.
     */
    public void refreshHats(List<Item> hats) {
        allHats.clear(); allHats.addAll(hats);
        applyFilter();
        menuOpenIdx = -1;
    }

    public boolean isAccessoryView() { return inAccessoryView; }
    public void closeAccessoryView() { inAccessoryView = false; accessoryViewStack = null; accScrollOffset = 0; }

    /**
     * Lowercasing with Locale.ROOT here and in applyFilter makes matching case-insensitive
     * regardless of the system locale. The grid jumps back to the top because the old offset may
     * exceed the new content height.
     */
    public void setFilter(String query) {
        currentFilter = query.toLowerCase(Locale.ROOT);
        applyFilter(); scrollOffset = 0; menuOpenIdx = -1;
    }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setSelected(@Nullable Item item) { selected = item; }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot alter the widget's filtered
     * list.
     */
    public List<Item> getVisibleHats() {
        return List.copyOf(filtered);
    }

    /**
     * Matches the query as a substring of the translated display name, not the registry id, so
     * results follow the player's language; an empty query keeps every hat.
     */
    private void applyFilter() {
        filtered.clear();
        for (Item item : allHats) {
            String name = Component.translatable(item.getDescriptionId()).getString().toLowerCase(Locale.ROOT);
            if (currentFilter.isEmpty() || name.contains(currentFilter)) filtered.add(item);
        }
    }

    // =========================================================================
    //  Render
    // =========================================================================

    public void render(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;

        // The accessory view replaces the grid and its scrollbar entirely for this frame.
        if (inAccessoryView) { renderAccessoryView(gfx, mouseX, mouseY); return; }

        int gw = gridW();

        // A background plus a dark top/left and light bottom/right edge gives the grid a sunken
        // look.
        gfx.fill(x, y, x+gw, y+height, 0xFF3B3B3B);
        gfx.fill(x,           y,            x+gw,         y+1,          0xFF222222); // top
        gfx.fill(x,           y,            x+1,          y+height,     0xFF222222); // left
        gfx.fill(x,           y+height-1,   x+gw,         y+height,     0xFF666666); // bottom
        gfx.fill(x+gw-1, y,               x+gw,         y+height,     0xFF666666); // right

        // Hover is recomputed every frame in content coordinates by adding scrollOffset. The col <
        // cols check matters for the spare pixels past the last column: with a grid width of 192
        // and 3 columns, x 162–191 gives col 3, which would otherwise map to the first hat of the
        // next row.
        hoveredIdx = -1;
        if (isInGrid(mouseX, mouseY)) {
            int rx = mouseX - x, ry = mouseY - y + scrollOffset;
            int col = rx / CELL_W, row = ry / CELL_H;
            int idx = row * cols + col;
            if (col < cols && idx >= 0 && idx < filtered.size()) hoveredIdx = idx;
        }

        if (filtered.isEmpty()) {
            gfx.text(font, Component.translatable("hats.gui.no_hats").getString(), x + 4, y + 4, 0xFF888888);
        } else {
            // Clips to inside the border so cells partly scrolled out of view don't draw over the
            // frame.
            gfx.enableScissor(x + 1, y + 1, x + gw - 1, y + height - 1);
            Player player = minecraft.player;
            // Walks cells in row-major order; cells outside the viewport are skipped but still
            // advance col and row so later cells keep their positions.
            int col = 0, row = 0;
            for (int idx = 0; idx < filtered.size(); idx++) {
                Item hat  = filtered.get(idx);
                int  cellX = x + col * CELL_W;
                int  cellY = y + row * CELL_H - scrollOffset;
                if (cellY + CELL_H > y && cellY < y + height)
                    renderCell(gfx, hat, idx, cellX, cellY, mouseX, mouseY, player);
                col++;
                if (col >= cols) { col = 0; row++; }
            }
            gfx.disableScissor();
        }

        renderScrollbar(gfx, mouseX, mouseY);

        // The tooltip is suppressed while any menu is open so it doesn't cover the option buttons.
        // The rarity label title-cases the enum name, so COMMON becomes Common.
        if (hoveredIdx >= 0 && hoveredIdx < filtered.size() && menuOpenIdx == -1) {
            Item hat = filtered.get(hoveredIdx);
            HatRarity rarity = rarity(hat);
            List<Component> lines = new ArrayList<>();
            Component name = Component.translatable(hat.getDescriptionId()).copy()
                    .withStyle(s -> s.withColor(rarity.getColor()));
            lines.add(name);
            String rStr = rarity.name().charAt(0) + rarity.name().substring(1).toLowerCase(Locale.ROOT);
            lines.add(Component.literal(rStr).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            int cnt = ClientHatUnlocks.count(BuiltInRegistries.ITEM.getKey(hat));
            // The count line only appears for hats unlocked more than once, matching renderCount.
            if (cnt > 1) lines.add(Component.literal("x" + cnt).withStyle(ChatFormatting.GRAY));
            gfx.setTooltipForNextFrame(font, lines.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        }
    }

    private void renderCell(GuiGraphicsExtractor gfx, Item hat, int idx,
                            int cellX, int cellY, int mouseX, int mouseY,
                            @Nullable Player player) {
        // Selected or menu-open cells draw pressed and hovered cells draw highlighted; hover is
        // ignored during a scrollbar drag so cells don't flicker under the pointer.
        boolean selected  = (this.selected == hat);
        boolean hov       = !scrollDragging && hoveredIdx == idx;
        boolean menuOpen  = menuOpenIdx == idx;
        boolean fav       = ClientFavourites.isFavourite(hatId(hat));
        HatsWidgets.ButtonState state = (selected || menuOpen) ? HatsWidgets.ButtonState.CLICK : (hov ? HatsWidgets.ButtonState.HOVER : HatsWidgets.ButtonState.IDLE);

        HatsWidgets.renderMinecraftStyleButton(gfx, cellX, cellY, CELL_W, CELL_H, state);

        // The favourite star sits in the top-right corner of the content area, 9 pixels left of
        // the name strip.
        if (fav) {
            gfx.blit(RenderPipelines.GUI_TEXTURED, HatsIcons.FAVOURITE,
                    cellX + CELL_W - STRIP_W - 9, cellY + 2, 0f, 0f, 7, 7, 16, 16, 16, 16);
        }

        // Without a client player there is nothing to dress, so only the frame, name and count are
        // drawn.
        if (player != null) renderPlayerInCell(gfx, hat, cellX, cellY, player);
        renderVerticalName(gfx, hat, cellX, cellY);
        renderCount(gfx, hat, cellX + 3, cellY + CELL_H - 8);

        // The menu buttons are drawn inside the cell, within the grid scissor, so a cell near the
        // edge can clip its own menu.
        if (hov || menuOpen) renderHamburger(gfx, cellX, cellY, menuOpen, mouseX, mouseY);
        if (menuOpen) renderMenuOptions(gfx, hat, cellX, cellY, mouseX, mouseY);
    }

    /**
     * Draws three 1-pixel bars at offsets 3, 6 and 9 inside an 11-pixel square, with a blue
     * background when open.
     */
    private void renderHamburger(GuiGraphicsExtractor gfx, int cx, int cy, boolean open, int mx, int my) {
        int bx = cx + 1, by = cy + 1;
        boolean hov = mx >= bx && mx < bx + BTN_SZ && my >= by && my < by + BTN_SZ;
        int bg = open ? 0xCC1A4A8A : (hov ? 0xCCAAAACC : 0xCC333355);
        gfx.fill(bx, by, bx + BTN_SZ, by + BTN_SZ, bg);
        for (int i = 0; i < 3; i++)
            gfx.fill(bx + 2, by + 3 + i * 3, bx + BTN_SZ - 2, by + 4 + i * 3, 0xFFDDDDDD);
    }

    /**
     * This layout must match handleMenuOptionClick exactly. The "+" accessory button appears only
     * for hats with accessories and pushes the star button down by one button plus gap.
     */
    private void renderMenuOptions(GuiGraphicsExtractor gfx, Item hat, int cellX, int cellY, int mx, int my) {
        boolean fav = ClientFavourites.isFavourite(hatId(hat));
        int bx = cellX + 1;
        int by = cellY + 1 + BTN_SZ + BTN_GAP; // just below the hamburger

        if (hasAccessories(hat)) {
            renderOptionButton(gfx, bx, by, "+", 0xFF004488, mx, my);
            by += BTN_SZ + BTN_GAP;
        }

        renderOptionButton(gfx, bx, by, fav ? "★" : "☆",
                fav ? 0xFF885500 : 0xFF555555, mx, my);
    }

    private void renderOptionButton(GuiGraphicsExtractor gfx, int bx, int by,
                                    String label, int accentColor, int mx, int my) {
        boolean hov = mx >= bx && mx < bx + BTN_SZ && my >= by && my < by + BTN_SZ;
        // ORs alpha bits into the accent colour so the border is visible even if a colour is
        // passed without alpha.
        gfx.fill(bx, by, bx + BTN_SZ, by + BTN_SZ, accentColor | 0xBB000000);
        gfx.fill(bx + 1, by + 1, bx + BTN_SZ - 1, by + BTN_SZ - 1,
                hov ? 0xCCBBBBDD : 0xCC222244);
        // Moves the origin to the button centre and scales to 0.7, so offsetting by minus half the
        // text width and height centres the label.
        gfx.pose().pushMatrix();
        gfx.pose().translate(bx + BTN_SZ / 2f, by + BTN_SZ / 2f);
        gfx.pose().scale(0.7f, 0.7f);
        gfx.text(font, label, -font.width(label) / 2, -font.lineHeight / 2, 0xFFFFFFFF, true);
        gfx.pose().popMatrix();
    }

    /**
     * The anchor is horizontally centred in the 44-pixel content area (cellX + 23), and sits at
     * cellY + 120, well below the cell, at scale 42. The last four arguments are the cell interior
     * left of the name strip.
     */
    private void renderPlayerInCell(GuiGraphicsExtractor gfx, Item hat, int cellX, int cellY, Player player) {
        int contentW = CELL_W - STRIP_W;
        HatPreviewRenderer.render(gfx, player, new ItemStack(hat),
                cellX + contentW / 2 + 1, cellY + CELL_H + (int)(1f * CELL_H) - 12, 42,
                cellX + 1, cellY + 1, cellX + contentW - 1, cellY + CELL_H - 1);
    }

    /**
     * Static, so it takes the font from Minecraft.getInstance(). The text is raised by the scaled
     * line height so its bottom sits at y, and it is skipped for counts of 0 or 1.
     */
    private static void renderCount(GuiGraphicsExtractor gfx, Item hat, int x, int y) {
        int count = ClientHatUnlocks.count(BuiltInRegistries.ITEM.getKey(hat));
        if (count <= 1) return;
        Font font = Minecraft.getInstance().font;
        float scale = 0.6f;
        gfx.pose().pushMatrix();
        gfx.pose().translate(x, y - font.lineHeight * scale);
        gfx.pose().scale(scale, scale);
        gfx.text(font, "x" + count, 0, 0, 0xFFFFFFFF, true);
        gfx.pose().popMatrix();
    }

    // Right strip: name rotated -90°, anchored at the bottom of the cell.
    private void renderVerticalName(GuiGraphicsExtractor gfx, Item hat, int cellX, int cellY) {
        // The translated name is re-read every frame, so it follows language changes without a
        // refresh.
        String fullName  = Component.translatable(hat.getDescriptionId()).getString();
        int stripX       = cellX + CELL_W - STRIP_W;

        gfx.fill(stripX, cellY + 1, cellX + CELL_W - 1, cellY + CELL_H - 1, 0x99000000);

        int colour   = rarity(hat).getColor() | 0xFF000000;
        float scale  = 0.6f;
        // Strip length measured in scaled text units. For example, (66 − 6) / 0.6 gives 100, and
        // names wider than that scroll as a marquee.
        int available = (int)((CELL_H - 6) / scale);
        int textW    = font.width(fullName);
        // Rotating by −90° maps text x to screen up and text y to screen right. A negative y
        // offset therefore shifts the text left from the anchor at the strip's right edge, roughly
        // centring the line across the strip.
        int yOff     = -(int)((STRIP_W / scale / 2f) + (font.lineHeight / 2f) - 1);

        gfx.enableScissor(stripX + 1, cellY + 2, cellX + CELL_W - 1, cellY + CELL_H - 2);
        gfx.pose().pushMatrix();
        gfx.pose().translate(cellX + CELL_W - 2, cellY + CELL_H - 3);
        gfx.pose().rotate((float) Math.toRadians(-90));  // text runs upward from the bottom
        gfx.pose().scale(scale, scale);
        gfx.text(font, fullName, (int) (2f - scrollOffset(textW, available)), yOff, colour, true);
        gfx.pose().popMatrix();
        gfx.disableScissor();
    }
    
    /**
     * Splits the full widget width into a left card two fifths wide, with a back button under it,
     * and a right column of accessories. For example, a width of 200 gives a main card 80 pixels
     * wide.
     */
    private void renderAccessoryView(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        // The layout is skipped entirely without a stack, leaving whatever the screen drew behind.
        if (accessoryViewStack == null || accessoryViewStack.isEmpty()) return;
        TabulaHatDefinition parent = TabulaHats.from(accessoryViewStack);
        List<TabulaHatDefinition> accessories = parent == null ? List.of() : parent.allAccessories();
        int totalW = gridW() + SCROLL_W + 1;
        gfx.fill(x, y, x + totalW, y + height, 0xFF3B3B3B);

        int mainW  = totalW * 2 / 5;
        int backBtnH = 16;
    
        // Leaves room for the 16-pixel back button and a 2-pixel gap below the main card.
        int mainContentH = height - backBtnH - 2;
        renderBigCard(gfx, x, y, mainW, mainContentH, true, false);
        if (minecraft.player != null)
            renderPlayerInCard(gfx, accessoryViewStack, x, y, mainW, mainContentH, minecraft.player);
         renderVerticalNameInArea(gfx, accessoryViewStack.getHoverName().getString(),
             rarity(accessoryViewStack.getItem()).getColor() | 0xFF000000,
                 x, y, mainW, mainContentH);

        int backY = y + height - backBtnH;
        boolean backHov = mouseX >= x + 1 && mouseX < x + mainW - 1
                && mouseY >= backY + 1 && mouseY < backY + backBtnH - 1;
        gfx.fill(x + 1, backY + 1, x + mainW - 1, backY + backBtnH - 1,
                backHov ? 0xFFAAAAAA : 0xFF777777);
        gfx.fill(x + 1, backY, x + mainW - 1, backY + 1, 0xFF555555);
        gfx.text(font, Component.translatable("hats.gui.back"), x + 4, backY + 4, 0xFFFFFFFF, false);

        int accX = x + mainW + 1;
        int accW = totalW - mainW - 1 - SCROLL_W;

        if (accessories.isEmpty()) {
            gfx.text(font, Component.translatable("hats.gui.noAccessories"), accX + 4, y + 4, 0xFF888888, false);
            return;
        }

        // Rows share the height evenly but are never shorter than a grid cell. For example, a
        // height of 200 with 2 accessories gives rows of 100; with 5 it gives rows of 66,
        // totalling 330, so the list can scroll 130.
        int accH = Math.max(CELL_H, height / Math.max(1, accessories.size()));
        int maxAccScroll = Math.max(0, accessories.size() * accH - height);
        // Clamped each frame so an offset left over from a longer list or larger range is pulled
        // back into range.
        accScrollOffset = Math.min(accScrollOffset, maxAccScroll);

        Player player = minecraft.player;
        gfx.enableScissor(accX, y, accX + accW, y + height);
        for (int i = 0; i < accessories.size(); i++) {
            TabulaHatDefinition accessory = accessories.get(i);
            int cellY = y + i * accH - accScrollOffset;
            if (cellY + accH <= y || cellY >= y + height) continue;
            // Showing accessories get a green bar on the left; blocked ones are dimmed and cannot
            // be hovered or toggled.
            boolean showing = HatAccessories.isShowing(accessoryViewStack, accessory.id);
            boolean blocked = HatAccessories.isBlocked(accessoryViewStack, parent, accessory.id);
            boolean hov = !scrollDragging && !blocked && mouseX >= accX && mouseX < accX + accW
                && mouseY >= cellY && mouseY < cellY + accH && mouseY >= y && mouseY < y + height;
            renderBigCard(gfx, accX, cellY, accW, accH, false, hov);
            if (showing) gfx.fill(accX + 1, cellY + 1, accX + 5, cellY + accH - 1, 0xFF44FF44);
            if (blocked) gfx.fill(accX + 1, cellY + 1, accX + accW - 1, cellY + accH - 1, 0x88000000);
            if (player != null)
                renderPlayerInCard(gfx, accessoryPreview(parent, accessory), accX, cellY, accW, accH, player);
            renderVerticalNameInArea(gfx, accessory.displayName,
                    accessory.rarity.getColor() | 0xFF000000, accX, cellY, accW, accH);
        }
        gfx.disableScissor();

        // This bar is display-only; the accessory list scrolls only with the mouse wheel. The
        // thumb size uses the same formula as the grid's scrollbar.
        if (maxAccScroll > 0) {
            int barX = accX + accW;
            gfx.fill(barX, y, barX + SCROLL_W, y + height, 0xFF2A2A2A);
            gfx.fill(barX + 1, y + 1, barX + SCROLL_W - 1, y + height - 1, 0xFF333333);
            int interior = height - 2;
            int thumbH = Math.max(14, interior * interior / (interior + maxAccScroll));
            int thumbY = y + 1 + (int)((float)(interior - thumbH) * accScrollOffset / maxAccScroll);
            gfx.fill(barX + 1, thumbY, barX + SCROLL_W - 1, thumbY + thumbH, 0xFF777777);
        }
    }

    /**
     * Works on a copy so the preview never changes the stack being edited. All accessories are
     * hidden first, then only the given one is shown.
     */
    private ItemStack accessoryPreview(TabulaHatDefinition parent, TabulaHatDefinition visible) {
        ItemStack preview = accessoryViewStack.copy();
        for (TabulaHatDefinition accessory : parent.allAccessories())
            HatAccessories.setShowing(preview, parent, accessory.id, false);
        HatAccessories.setShowing(preview, parent, visible.id, true);
        return preview;
    }

    /**
     * Light top/left and dark bottom/right edges make cards look raised, the reverse of the grid's
     * sunken frame.
     */
    private void renderBigCard(GuiGraphicsExtractor gfx, int cellX, int cellY, int cellW, int cellH,
                               boolean selected, boolean hovered) {
        int bg = selected ? 0xFF1A3A6A : (hovered ? 0xFF505060 : 0xFF404040);
        gfx.fill(cellX, cellY, cellX + cellW, cellY + cellH, bg);
        gfx.fill(cellX, cellY, cellX + cellW, cellY + 1, 0xFF666666);
        gfx.fill(cellX, cellY, cellX + 1, cellY + cellH, 0xFF666666);
        gfx.fill(cellX, cellY + cellH - 1, cellX + cellW, cellY + cellH, 0xFF222222);
        gfx.fill(cellX + cellW - 1, cellY, cellX + cellW, cellY + cellH, 0xFF222222);
    }

    private void renderPlayerInCard(GuiGraphicsExtractor gfx, ItemStack hat, int cellX, int cellY,
                                    int cellW, int cellH, Player player) {
        int previewBottom = cellY + cellH - 1;
        int hatInteriorH = Math.max(1, cellH - 2);
        // Scales the preview to the card height with a floor of 32. For example, a 66-pixel card
        // has an interior of 64, giving a scale of round(53.3) = 53 and an anchor round(1.35 × 53)
        // = 72 pixels below the card bottom.
        int hatScale = Math.max(32, Math.round(hatInteriorH / 1.2f));
        HatPreviewRenderer.render(gfx, player, hat.copy(), cellX + (cellW - STRIP_W) / 2, previewBottom + Math.round(1.35f * hatScale), hatScale, cellX + 1, cellY + 1, cellX + cellW - STRIP_W - 1, previewBottom);
    }

    /**
     * Same rotated, marquee-scrolling name strip as renderVerticalName, but for a card of any size
     * with a caller-chosen colour.
     */
    private void renderVerticalNameInArea(GuiGraphicsExtractor gfx, String fullName, int colour,
                                          int cellX, int cellY, int cellW, int cellH) {
        int stripX    = cellX + cellW - STRIP_W;
        gfx.fill(stripX, cellY + 1, cellX + cellW - 1, cellY + cellH - 1, 0x99000000);
        float scale   = 0.6f;
        int available = (int)((cellH - 6) / scale);
        int textW     = font.width(fullName);
        int yOff      = -(int)((STRIP_W / scale / 2f) + (font.lineHeight / 2f) - 1);
        gfx.enableScissor(stripX + 1, cellY + 2, cellX + cellW - 1, cellY + cellH - 2);
        gfx.pose().pushMatrix();
        gfx.pose().translate(cellX + cellW - 2, cellY + cellH - 3);
        gfx.pose().rotate((float) Math.toRadians(-90));
        gfx.pose().scale(scale, scale);
        gfx.text(font, fullName, (int) (2f - scrollOffset(textW, available)), yOff, colour, true);
        gfx.pose().popMatrix();
        gfx.disableScissor();
    }
    
    private static HatRarity rarity(Item item) {
        // Items that are not HatItem fall back to COMMON for colour and tooltip.
        return item instanceof HatItem h ? h.getHatRarity() : HatRarity.COMMON;
    }

    /**
     * Driven only by the wall clock, so it keeps no state and every overflowing name moves in
     * step. For example, an overflow of 60 gives a 2000 ms scroll and a 6000 ms cycle: hold at 0
     * until 1000 ms, slide to 60 until 3000, hold until 4000, then slide back until 6000.
     */
    private float scrollOffset(int textWidth, int available) {
        if (textWidth <= available) return 0;
        float overflow = textWidth - available;
        float scrollMs = (overflow / 30f) * 1000f, pauseMs = 1000f;
        long cycle = Math.max(100, (long)(2 * (scrollMs + pauseMs)));
        long t = System.currentTimeMillis() % cycle;
        if (t < pauseMs) return 0;
        if (t < pauseMs + scrollMs) return ((t - pauseMs) / scrollMs) * overflow;
        if (t < 2 * pauseMs + scrollMs) return overflow;
        return (1f - ((t - 2 * pauseMs - scrollMs) / scrollMs)) * overflow;
    }

    /**
     * The scrollbar occupies the 7 pixels right after the grid area.
     */
    private void renderScrollbar(GuiGraphicsExtractor gfx, int mouseX, int mouseY) {
        int barX = x + gridW();
        gfx.fill(barX, y, barX + SCROLL_W, y + height, 0xFF2A2A2A);
        gfx.fill(barX + 1, y + 1, barX + SCROLL_W - 1, y + height - 1, 0xFF333333);

        int max = maxScroll();
        if (max <= 0) return; // nothing to scroll — no thumb

        int interior = height - 2;        // usable track height
        // The thumb is proportional to the visible share of the content, at least 14 pixels tall.
        // For example, a height of 150 gives an interior of 148; with a max scroll of 48 the thumb
        // is 21904 / 196 = 111, leaving 37 pixels of travel.
        int thumbH   = Math.max(14, interior * interior / (interior + max));
        int thumbY   = y + 1 + (int)((float)(interior - thumbH) * scrollOffset / max);

        boolean hovered = mouseX >= barX && mouseX < barX + SCROLL_W && mouseY >= thumbY && mouseY < thumbY + thumbH;
        int col = (scrollDragging || hovered) ? 0xFFAAAAAA : 0xFF777777;

        // Thumb with a light top and left edge.
        gfx.fill(barX + 1, thumbY, barX + SCROLL_W - 1, thumbY + thumbH, col);
        gfx.fill(barX + 1, thumbY, barX + SCROLL_W - 1, thumbY + 1, 0xFFCCCCCC);
        gfx.fill(barX + 1, thumbY, barX + 2, thumbY + thumbH, 0xFFCCCCCC);
    }

    /**
     * Must use the same formula as renderScrollbar so dragging maps onto the thumb travel that is
     * drawn. With nothing to scroll it returns the whole interior, which makes the drag range
     * zero.
     */
    private int thumbH() {
        int interior = height - 2;
        int max = maxScroll();
        return max <= 0 ? interior : Math.max(14, interior * interior / (interior + max));
    }

    /**
     * The grid stops one pixel before the scrollbar and the scrollbar ends one pixel before the
     * widget edge, so the rightmost pixel column belongs to neither.
     */
    private boolean isInGrid(double mx, double my) {
        return mx >= x && mx < x + gridW() && my >= y && my < y + height;
    }

    private boolean isInScrollbar(double mx, double my) {
        int barX = x + gridW();
        return mx >= barX && mx < barX + SCROLL_W && my >= y && my < y + height;
    }

    // =========================================================================
    //  Input
    // =========================================================================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        if (!visible || !isMouseOver(mx, my)) return false;

        // In accessory view every left click inside the widget is handled by that view. Other
        // buttons do nothing there; the hidden grid never sees them.
        if (inAccessoryView) return button == 0 && handleAccessoryViewClick(mx, my);

        // Pressing anywhere on the track starts a drag from the current offset; the view does not
        // jump to the click position.
        if (button == 0 && isInScrollbar(mx, my)) {
            scrollDragging       = true;
            scrollDragStartY     = (int)my;
            scrollDragStartOffset= scrollOffset;
            return true;
        }

        // Clicks in the one-pixel gap right of the scrollbar are not consumed.
        if (!isInGrid(mx, my)) return false;

        int col = (int)(mx - x) / CELL_W;
        int row = ((int)(my - y) + scrollOffset) / CELL_H;
        int idx = row * cols + col;
        // A click on an empty slot after the last hat closes any open menu and is consumed without
        // changing selection.
        if (col >= cols || idx < 0 || idx >= filtered.size()) { menuOpenIdx = -1; return true; }

        int cellX = x + col * CELL_W;
        int cellY = y + row * CELL_H - scrollOffset;

        if (button == 0) {
            // hamburger button
            if (mx >= cellX+1 && mx < cellX+1+BTN_SZ && my >= cellY+1 && my < cellY+1+BTN_SZ) {
                // Only the left button reaches the menu buttons; other buttons on the hamburger
                // area fall through to selection below.
                menuOpenIdx = (menuOpenIdx == idx) ? -1 : idx;
                return true;
            }
            // option buttons when menu is open
            if (menuOpenIdx == idx && handleMenuOptionClick(filtered.get(idx), cellX, cellY, mx, my))
                return true;
        }

        // Any click that no menu button took closes the menu and toggles selection. Clicking the
        // already-selected hat clears it, and onSelect then receives null.
        menuOpenIdx = -1;
        Item clicked = filtered.get(idx);
        selected = (selected == clicked) ? null : clicked;
        onSelect.accept(selected);
        return true;
    }

    /**
     * Recomputes the same positions renderMenuOptions draws. A miss returns false so the click
     * falls through to selecting the hat.
     */
    private boolean handleMenuOptionClick(Item hat, int cellX, int cellY, double mx, double my) {
        int bx = cellX + 1;
        int by = cellY + 1 + BTN_SZ + BTN_GAP;

        if (hasAccessories(hat)) {
            if (mx >= bx && mx < bx + BTN_SZ && my >= by && my < by + BTN_SZ) {
                enterAccessoryView(hat); return true;
            }
            by += BTN_SZ + BTN_GAP;
        }

        if (mx >= bx && mx < bx + BTN_SZ && my >= by && my < by + BTN_SZ) {
            ClientFavourites.toggle(hatId(hat));
            menuOpenIdx = -1;
            return true;
        }
        return false;
    }

    /**
     * Every click handled here returns true, including clicks on empty space or blocked rows, so
     * nothing inside the widget leaks to the grid. Only a missing stack returns false.
     */
    private boolean handleAccessoryViewClick(double mx, double my) {
        if (accessoryViewStack == null) return false;
        TabulaHatDefinition parent = TabulaHats.from(accessoryViewStack);
        List<TabulaHatDefinition> accessories = parent == null ? List.of() : parent.allAccessories();
        int totalW = gridW() + SCROLL_W + 1;
        int mainW  = totalW * 2 / 5;
        int backBtnH = 16;
        int backY = y + height - backBtnH;
        if (mx >= x + 1 && mx < x + mainW - 1 && my >= backY + 1 && my < backY + backBtnH - 1) {
            closeAccessoryView(); return true;
        }
        int accX = x + mainW + 1;
        int accW = totalW - mainW - 1 - SCROLL_W;
        // Row height uses the same formula as renderAccessoryView so clicks hit the row that is
        // drawn.
        int accH = accessories.isEmpty() ? height : Math.max(CELL_H, height / Math.max(1, accessories.size()));
        if (!(mx >= accX && mx < accX + accW && my >= y && my < y + height)) return true;
        // For example, with 66-pixel rows and a scroll of 30, a click 50 pixels below the top
        // gives (50 + 30) / 66 = 1, the second accessory.
        int accIdx = ((int)my - y + accScrollOffset) / accH;
        if (accIdx >= 0 && accIdx < accessories.size() && parent != null) {
            TabulaHatDefinition accessory = accessories.get(accIdx);
            if (HatAccessories.isBlocked(accessoryViewStack, parent, accessory.id)) return true;
            HatAccessories.toggle(accessoryViewStack, parent, accessory.id);
            // The toggle mutates the widget's own stack; the listener gets a copy so later toggles
            // don't change what the caller holds.
            onAccessoryStack.accept(accessoryViewStack.copy());
        }
        return true;
    }

    private void enterAccessoryView(Item hat) {
        ItemStack current = stagedHat.get();
        // Reuses the staged stack when it is the same hat, so accessory choices already made are
        // kept; otherwise it starts from a plain stack of the hat.
        accessoryViewStack = (!current.isEmpty() && current.getItem() == hat) ? current.copy() : new ItemStack(hat);
        selected = hat; menuOpenIdx = -1; accScrollOffset = 0; inAccessoryView = true;
        // Selection is reported before the stack, so the listener sees the hat chosen before
        // receiving its accessory state.
        onSelect.accept(hat);
        onAccessoryStack.accept(accessoryViewStack.copy());
    }

    /**
     * Only tabula-based HatItems whose definition lists at least one accessory qualify; everything
     * else hides the "+" button.
     */
    private static boolean hasAccessories(Item hat) {
        if (hat instanceof HatItem h && h.isTabula()) {
            TabulaHatDefinition def = TabulaHats.get(h.getHatId());
            return def != null && !def.allAccessories().isEmpty();
        }
        return false;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        // The return runs regardless of button, so releases are never consumed and other listeners
        // still receive them.
        if (button == 0) scrollDragging = false; return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double my = event.y();
        int button = event.button();
        if (!visible) return false;
        if (button == 0 && scrollDragging) {
            int max = maxScroll();
            // Maps pointer travel on the track to content scroll. For example, with a max scroll
            // of 48 and 37 pixels of travel, a 10-pixel drag scrolls 10 × 48 / 37 = 12 pixels. The
            // long multiply avoids int overflow, and the result is clamped to the valid range.
            int trackRange = height - 2 - thumbH();  // drag range excluding thumb size
            if (trackRange <= 0) return true;
            int delta = (int)my - scrollDragStartY;
            scrollOffset = (int) Math.max(0, Math.min(max,
                    scrollDragStartOffset + (long) delta * max / trackRange));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (!visible || !isMouseOver(mx, my)) return false;
        if (inAccessoryView) {
            List<TabulaHatDefinition> accs = accessoryViewAccessories();
            int accH = Math.max(CELL_H, height / Math.max(1, accs.size()));
            int maxAccScroll = Math.max(0, accs.size() * accH - height);
            // Each wheel notch moves 12 pixels, and positive sy scrolls toward the top. Row height
            // and range are recomputed with the same formula as renderAccessoryView.
            accScrollOffset = (int) Math.max(0, Math.min(maxAccScroll, accScrollOffset - sy * 12));
            return true;
        }
        // Same 12-pixel step for the grid, clamped to 0..maxScroll.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll(), scrollOffset - sy * 12));
        return true;
    }

    /**
     * Reads the accessory list from the stack being edited, so it follows the hat the view was
     * opened for.
     */
    private List<TabulaHatDefinition> accessoryViewAccessories() {
        TabulaHatDefinition parent = TabulaHats.from(accessoryViewStack);
        return parent == null ? List.of() : parent.allAccessories();
    }

    public boolean isMouseOver(double mx, double my) {
        // Includes the visible flag, so a hidden widget reports no hover and mouseClicked and
        // mouseScrolled ignore it.
        return visible && mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override public boolean isFocused() { return focused; }
    @Override public void setFocused(boolean focused) { this.focused = focused; }
    @Override public NarrationPriority narrationPriority() { return NarrationPriority.HOVERED; }
    @Override public void updateNarration(NarrationElementOutput output) {}

    /**
     * Gives the favourites key: the registry id as a string, or the translated name when the item
     * has no registry key.
     */
    public static String hatId(Item hat) {
        Identifier key = BuiltInRegistries.ITEM.getKey(hat);
        return key != null ? key.toString() : Component.translatable(hat.getDescriptionId()).getString();
    }
}
