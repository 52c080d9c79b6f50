/*
 * Client screen for picking, previewing and recolouring a hat, worn either by the local player or
 * by a hat stand found by entity id. init caps the GUI scale, captures the worn hat once into
 * equippedHat and stagedHat, then builds the search box, hat grid, Equip button, side buttons and,
 * in colorizer mode, the colour controls. Every edit changes only stagedHat, and previewStaged
 * pushes a copy of it onto the preview target. Equip makes the staged stack the new equippedHat,
 * and removed() puts equippedHat back and restores the scale. Mode toggles call rebuildWidgets,
 * which reruns init, so all mode and selection state lives in fields that survive it.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.client.gui.modern.ClientFavourites;
import com.sybeza.hats.client.gui.modern.ModernGuiCamera;
import com.sybeza.hats.client.gui.modern.ModernHatGridWidget;
import com.sybeza.hats.client.gui.widget.HatsButton;
import com.sybeza.hats.client.gui.widget.HatsIconButton;
import com.sybeza.hats.client.gui.widget.HatsIcons;
import com.sybeza.hats.client.gui.widget.HatsToggleButton;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.client.trade.ClientTradeFlow;
import com.sybeza.hats.client.trade.ClientTradeState;
import com.sybeza.hats.common.equip.HatEquipController;
import com.sybeza.hats.common.hat.HatColor;
import com.sybeza.hats.common.hat.HatGlint;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatRarity;
import com.sybeza.hats.common.hatstand.HatStandEntity;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketUpdateHatStand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Hat selection screen: one full-height panel docked to the right (even
 * margins top/right/bottom) holding the searchbar, the hat grid and the
 * Equip button, with a column of side buttons to its left. The preview lives
 * in the open strip left of the side buttons, controlled by drag (rotate) /
 * shift-drag (pan) / scroll (zoom). The colorizer mode swaps the searchbar
 * and grid for the RGBA/glint editor + Reset Colour row. The staged hat is
 * previewed on the player or the edited stand and reverted when the screen
 * closes.
 */
public class ModernHatsScreen extends Screen {

    /**
     * Inner content width is 190 - (4 + 6) * 2 = 170 px, and content starts 10 px inside the
     * panel's left, top and bottom edges.
     */
    private static final int PANEL_PAD = 6;
    private static final int PANEL_INSET = 4; // inset inside the outer border
    private static final int SCREEN_MARGIN = 5; // gap between the panel and the screen edges
    private static final int GRID_COLS = 3;
    /**
     * The panel width never changes with the window, so only its x position follows the scaled
     * width.
     */
    private static final int FIXED_PANEL_W = 190;
    private static final int SIDE_BTN_SIZE = 20;
    private static final int SIDE_BTN_GAP = 4;

    /**
     * Upper bound on the GUI scale while this screen is open; a smaller automatic scale is kept as
     * it is.
     */
    private static final int FORCED_SCALE = 4;

    /**
     * Pop-out rarity menu geometry: height is 4 * 2 plus 13 per rarity, and both the drawing and
     * the click handling derive it the same way.
     */
    private static final int CATEGORY_MENU_W = 92;
    private static final int CATEGORY_ITEM_H = 13;
    private static final int CATEGORY_PAD = 4;

    private final Random random = new Random();

    @Nullable private ModernHatGridWidget hatGrid;
    @Nullable private EditBox searchBox;
    @Nullable private Button equipButton;
    @Nullable private Button removeButton;
    @Nullable private Button categoryButton;
    @Nullable private HatsButton resetColorButton;
    @Nullable private HatsIconButton tradeButton;

    /**
     * The grid's highlighted item, which may carry no colour data; stagedHat holds the actual
     * edited stack.
     */
    @Nullable private Item selectedHat;
    /**
     * Snapshot of what the target wore when the screen opened, updated on equip and remove, and
     * written back to the target when the screen closes.
     */
    private ItemStack equippedHat = ItemStack.EMPTY;
    /**
     * Working stack that the colour and glint controls edit in place; the preview target only ever
     * receives copies of it.
     */
    private ItemStack stagedHat = ItemStack.EMPTY;
    /**
     * Stops a later init from overwriting staged edits with the target's current, already
     * previewed, hat.
     */
    private boolean stateCaptured;
    private boolean modeAwardSent;
    /**
     * These flags and the category survive rebuildWidgets and decide which widgets init creates.
     */
    private boolean colorizerOpen;
    private boolean favouritesOnly;
    private boolean categoryMenuOpen;
    @Nullable private HatRarity category;
    private String searchQuery = "";
    /**
     * -1 means no scale is saved, either before the first init or after restoreScale.
     */
    private int savedGuiScale = -1;
    /**
     * Last unlock generation seen; tick compares against it to refresh the grid.
     */
    private int unlockGeneration;
    /** Stand to edit, or -1 for the wearer's own hat. */
    private final int standEntityId;

    /**
     * An id of -1 selects the player's own hat.
     */
    public ModernHatsScreen() {
        this(-1);
    }

    public ModernHatsScreen(int standEntityId) {
        super(Component.translatable("hats.gui.title"));
        this.standEntityId = standEntityId;
    }

    /** Layout anchors as fns — can depend on the scaled window size. */
    private int panelX() {
        // With a scaled width of 480 the panel starts at 480 - 5 - 190 = 285.
        return this.width - SCREEN_MARGIN - FIXED_PANEL_W;
    }

    /** The entity whose hat is previewed — the player or the edited stand. */
    public LivingEntity previewTarget() {
        // Returns null without a client level; callers such as previewStaged and restorePreview
        // then skip the preview.
        if (minecraft == null || minecraft.level == null) return null;
        if (standEntityId >= 0) {
            // An id that no longer resolves to a hat stand also yields null.
            return minecraft.level.getEntity(standEntityId) instanceof HatStandEntity stand ? stand : null;
        }
        return minecraft.player;
    }

    public int standEntityId() {
        return standEntityId;
    }

    private int panelY() {
        return SCREEN_MARGIN;
    }

    private int panelW() {
        return FIXED_PANEL_W;
    }

    private int panelH() {
        // Equal 5 px margins above and below, so with a height of 240 the panel is 230 tall.
        return this.height - SCREEN_MARGIN * 2;
    }

    /** Content starts after the inset + padding. */
    private int innerX() {
        return panelX() + PANEL_INSET + PANEL_PAD;
    }

    private int innerW() {
        return panelW() - (PANEL_INSET + PANEL_PAD) * 2;
    }

    private int innerY() {
        return panelY() + PANEL_INSET + PANEL_PAD;
    }

    /** The side buttons to the outside-left of the panel, stacked with 4 px gaps. */
    private int sideX() {
        // With panelX 285 the side column starts at 285 - 5 - 20 = 260.
        return panelX() - SCREEN_MARGIN - SIDE_BTN_SIZE;
    }

    /** Drag/scroll anywhere left of the side buttons rotates/pans/zooms the preview. */
    private boolean isInPreviewArea(double mouseX) {
        // Only the x coordinate is tested, so the whole height of the strip counts.
        return mouseX < sideX();
    }

    @Override
    protected void init() {
        // Cap the GUI scale at 4 while this screen is open; the original
        // scale is restored when the screen is removed.
        int autoScale = minecraft.getWindow().calculateScale(0, minecraft.isEnforceUnicode());
        int effectiveScale = Math.min(FORCED_SCALE, autoScale);
        // init reruns on every rebuild and resize, so the scale is saved only once; otherwise the
        // capped scale would be saved as the one to restore.
        if (savedGuiScale == -1) {
            savedGuiScale = Math.round(minecraft.getWindow().getGuiScale());
        }
        minecraft.getWindow().setGuiScale(effectiveScale);
        // The fields still hold sizes from the previous scale, so they are re-read before any
        // layout runs.
        this.width = minecraft.getWindow().getGuiScaledWidth();
        this.height = minecraft.getWindow().getGuiScaledHeight();

        // Capture the wearer's current hat exactly once.
        LivingEntity target = previewTarget();
        // If the target is not yet available nothing is captured, and a later init can still
        // capture it.
        if (target != null && !stateCaptured) {
            equippedHat = HatManager.getHat(target).copy();
            stagedHat = equippedHat.copy();
            stateCaptured = true;
        }
        // Report the menu opening once, noting whether a stand is being edited.
        if (!modeAwardSent) {
            modeAwardSent = true;
            HatsGui.notifyMenuOpened(standEntityId >= 0);
        }

        int searchH = 18;
        int buttonH = 20;
        // innerY is 5 + 4 + 6 = 15, so the grid starts at 15 + 18 + 6 = 39; at a height of 240 it
        // ends at 240 - 41 = 199, giving a grid 160 tall.
        int gridTop = innerY() + searchH + PANEL_PAD;
        int gridBottom = panelY() + panelH() - PANEL_INSET - PANEL_PAD - buttonH - PANEL_PAD;

        // Searchbar — top of the panel, above the grid.
        searchBox = addRenderableWidget(new EditBox(font, innerX(), innerY(), innerW(), searchH,
                Component.translatable("hats.gui.search")));
        searchBox.setHint(Component.translatable("hats.gui.search"));
        searchBox.setValue(searchQuery);
        // The query is stored in a field so that a rebuilt search box and grid get it back.
        searchBox.setResponder(query -> {
            searchQuery = query;
            if (hatGrid != null) hatGrid.setFilter(query);
        });
        // In colorizer mode the search box and grid are hidden rather than left out, and the
        // colour widgets take their place.
        searchBox.visible = !colorizerOpen;

        // Grid fills the space between searchbar and the Equip row.
        hatGrid = new ModernHatGridWidget(minecraft, innerX(), gridTop, innerW(), gridBottom - gridTop,
                this::onHatSelected, this::onAccessoryStack, () -> stagedHat);
        // The generation is recorded before the list is built, so the next tick does not refresh a
        // list that is already current.
        this.unlockGeneration = ClientHatUnlocks.generation();
        hatGrid.refreshHats(buildHatList());
        hatGrid.setFilter(searchQuery);
        hatGrid.setSelected(selectedHat);
        hatGrid.setVisible(!colorizerOpen);
        // Added as a plain widget so it still gets input, but it is drawn by hand in
        // extractRenderState after the other widgets.
        addWidget(hatGrid);

        if (colorizerOpen) addColorizer();

        // Equip row pinned to the panel bottom; the grid fills the gap above.
        int buttonY = panelY() + panelH() - PANEL_INSET - PANEL_PAD - buttonH;
        equipButton = addRenderableWidget(HatsButton.create(innerX(), buttonY, innerW(), buttonH,
                Component.translatable("hats.gui.equip"), b -> equipSelected()));

        addSidebarButtons();
        updateButtons();
        // Re-applies the staged hat to the target after each init, since rebuilds happen during
        // editing.
        previewStaged();
    }

    private void addSidebarButtons() {
        int x = sideX();
        int y = innerY();
        // Each step is 24 px, so the seven possible buttons sit at offsets 0 through 144 below
        // innerY.
        int step = SIDE_BTN_SIZE + SIDE_BTN_GAP;

        removeButton = addRenderableWidget(new HatsIconButton(x, y, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                HatsIcons.CANCEL, Component.translatable("hats.gui.removeHat"), b -> removeEquipped()));

        // Icon and label are chosen from the current flags when the widgets are built, which is
        // why each toggle rebuilds the widgets.
        addRenderableWidget(new HatsIconButton(x, y + step, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                colorizerOpen ? HatsIcons.HAT : HatsIcons.COLOURISE,
                Component.translatable(colorizerOpen ? "hats.gui.hatsList" : "hats.gui.colorizer"),
                b -> toggleColorizer()));

        addRenderableWidget(new HatsIconButton(x, y + step * 2, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                HatsIcons.RANDOMISE, Component.translatable("hats.gui.randomHat"), b -> randomizeHat()));

        addRenderableWidget(new HatsIconButton(x, y + step * 3, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                favouritesOnly ? HatsIcons.HAT : HatsIcons.FAVOURITE,
                Component.translatable(favouritesOnly ? "hats.gui.hatsList" : "hats.gui.favorites"),
                b -> handleFavourites()));

        categoryButton = addRenderableWidget(new HatsIconButton(x, y + step * 4, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                category != null ? HatsIcons.HAT : HatsIcons.CATEGORIES,
                Component.translatable(category != null ? "hats.gui.hatsList" : "hats.gui.categories"),
                b -> toggleCategories()));

        addRenderableWidget(new HatsIconButton(x, y + step * 5, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                HatsIcons.PERSONALISE, Component.translatable("hats.gui.personalize"),
                b -> minecraft.setScreen(new HatConfigScreen(this))));

        // Trading is only offered when editing the player's own hat.
        if (standEntityId < 0) {
            tradeButton = addRenderableWidget(new HatsIconButton(x, y + step * 6, SIDE_BTN_SIZE, SIDE_BTN_SIZE,
                    HatsIcons.TRADE, Component.translatable("hats.gui.trade"),
                    b -> ClientTradeFlow.openTrade()));
        } else {
            tradeButton = null;
        }
    }

    /** RGBA sliders + glint toggle + colour reset, filling the panel body. */
    private void addColorizer() {
        int x = innerX();
        int y = innerY();
        int w = innerW();
        // Without a staged hat, every colour control is built but disabled.
        boolean has = !stagedHat.isEmpty();

        // Each slider starts at the staged channel and reports only its own channel, leaving the
        // other three as null.
        ColorSlider r = addRenderableWidget(new ColorSlider(x, y, w, "hats.gui.red",
                HatColor.red(stagedHat), v -> setColor(v, null, null, null)));
        ColorSlider g = addRenderableWidget(new ColorSlider(x, y + 22, w, "hats.gui.green",
                HatColor.green(stagedHat), v -> setColor(null, v, null, null)));
        ColorSlider b = addRenderableWidget(new ColorSlider(x, y + 44, w, "hats.gui.blue",
                HatColor.blue(stagedHat), v -> setColor(null, null, v, null)));
        ColorSlider a = addRenderableWidget(new ColorSlider(x, y + 66, w, "hats.gui.alpha",
                HatColor.alpha(stagedHat), v -> setColor(null, null, null, v)));
        a.active = has;
        b.active = has;
        g.active = has;
        r.active = has;

        HatsToggleButton glintButton = addRenderableWidget(new HatsToggleButton(x, y + 88, w, 20,
                Component.translatable("hats.gui.glint"), HatGlint.get(stagedHat),
                "hats.gui.glint.tooltip", enabled -> {
                    // The glint flag is written straight into the staged stack, then the preview
                    // and the Equip state are updated.
                    HatGlint.set(stagedHat, enabled);
                    previewStaged();
                    updateButtons();
                }));
        glintButton.active = has;

        resetColorButton = addRenderableWidget(HatsButton.create(x, y + 110, w, 20,
                Component.translatable("hats.gui.resetColor"), button -> {
                    // Resets to opaque white (255 on every channel), then rebuilds so that the
                    // sliders show the new values.
                    HatColor.set(stagedHat, 255, 255, 255, 255);
                    previewStaged();
                    rebuildWidgets();
                }));
        resetColorButton.active = has && !HatColor.isDefault(stagedHat);
    }

    /** The grid's contents for the active category/favourites filter — the
     *  favourite-starred hats sorted first, then A→Z. */
    private List<Item> buildHatList() {
        // Copied into a new list because the filter and the sort below change it.
        List<Item> hats = new ArrayList<>(HatsGui.unlockedHats(minecraft.player));
        hats.removeIf(h -> {
            // A hat must pass both the favourites filter and the category filter to stay.
            if (favouritesOnly && !ClientFavourites.isFavourite(ModernHatGridWidget.hatId(h))) return true;
            return category != null && rarity(h) != category;
        });
        // false orders before true, so favourites come first; within each group hats are ordered
        // by translated name, ignoring case.
        hats.sort(Comparator
                .comparing((Item h) -> !ClientFavourites.isFavourite(ModernHatGridWidget.hatId(h)))
                .thenComparing(h -> Component.translatable(h.getDescriptionId()).getString(), String.CASE_INSENSITIVE_ORDER));
        return hats;
    }

    private static HatRarity rarity(Item hat) {
        // Items that are not HatItem count as COMMON for category filtering.
        return hat instanceof HatItem hatItem ? hatItem.getHatRarity() : HatRarity.COMMON;
    }

    @Override
    public void tick() {
        super.tick();
        // Newly unlocked hats show up without needing a close/reopen.
        int generation = ClientHatUnlocks.generation();
        if (generation != unlockGeneration) {
            unlockGeneration = generation;
            refreshGrid();
        }
    }

    private void refreshGrid() {
        if (hatGrid == null) return;
        // After the list is replaced, the search filter and selection are applied to it again.
        hatGrid.refreshHats(buildHatList());
        hatGrid.setFilter(searchQuery);
        hatGrid.setSelected(selectedHat);
    }

    private void onHatSelected(@Nullable Item hat) {
        selectedHat = hat;
        // Choosing the item that is already staged keeps the staged stack, so its colour and glint
        // edits are not lost.
        if (hat != null && !stagedHat.isEmpty() && stagedHat.getItem() == hat) {
            previewStaged();
            updateButtons();
            return;
        }
        // Deselecting goes back to a copy of the worn hat, and a new pick starts as a fresh stack
        // with default colour.
        stagedHat = hat == null ? equippedHat.copy() : new ItemStack(hat);
        previewStaged();
        updateButtons();
    }

    private void onAccessoryStack(ItemStack stack) {
        // Stage a stack picked from the grid's accessory view as-is.
        stagedHat = stack.copy();
        selectedHat = stack.getItem();
        if (hatGrid != null) hatGrid.setSelected(selectedHat);
        previewStaged();
        updateButtons();
    }

    private void previewStaged() {
        LivingEntity target = previewTarget();
        if (target == null) return;
        if (stagedHat.isEmpty()) {
            HatManager.clearHat(target);
        } else {
            // The target gets a copy, so edits to stagedHat reach it only through this method.
            HatManager.setHatStack(target, stagedHat.copy());
        }
    }

    private void equipSelected() {
        // With nothing staged there is nothing to equip.
        if (minecraft.player == null || stagedHat.isEmpty()) return;
        if (standEntityId >= 0) {
            // Editing a stand: only the stand changes — the player's own hat
            // is untouched.
            HatPacketHandler.sendToServer(new PacketUpdateHatStand(standEntityId, stagedHat.copy()));
            // The local stand is updated at once as well as through the packet, so the preview
            // already matches.
            HatManager.setHatStack(previewTarget(), stagedHat.copy());
        } else {
            HatEquipController.equipStack(minecraft.player, stagedHat);
        }
        // The new worn hat becomes what removed() puts back, so closing no longer reverts it.
        equippedHat = stagedHat.copy();
        updateButtons();
    }

    private void removeEquipped() {
        if (minecraft.player == null) return;
        if (standEntityId >= 0) {
            HatPacketHandler.sendToServer(new PacketUpdateHatStand(standEntityId, ItemStack.EMPTY));
            HatManager.clearHat(previewTarget());
        } else {
            HatEquipController.unequip(minecraft.player);
        }
        equippedHat = ItemStack.EMPTY;
        // Staged, worn and selected state are all cleared, so previewStaged below clears the
        // target's hat.
        stagedHat = ItemStack.EMPTY;
        selectedHat = null;
        // An open colorizer is closed and the widgets rebuilt below, so the grid and search return.
        boolean closeColorizer = colorizerOpen;
        colorizerOpen = false;
        if (hatGrid != null) {
            hatGrid.closeAccessoryView();
            hatGrid.setSelected(null);
        }
        previewStaged();
        updateButtons();
        if (closeColorizer) rebuildWidgets();
    }

    private void toggleColorizer() {
        // Opening the colorizer with nothing staged starts editing a copy of the worn hat.
        if (!colorizerOpen && stagedHat.isEmpty() && !equippedHat.isEmpty()) {
            stagedHat = equippedHat.copy();
            selectedHat = stagedHat.getItem();
        }
        colorizerOpen = !colorizerOpen;
        // The category menu is shut so that it does not float over the rebuilt layout.
        categoryMenuOpen = false;
        rebuildWidgets();
    }

    private void randomizeHat() {
        if (hatGrid == null) return;
        List<Item> hats = hatGrid.getVisibleHats();
        if (hats.isEmpty()) return;
        // Picks uniformly among the grid's visible hats; with 5 hats, nextInt(5) gives an index
        // from 0 to 4.
        Item hat = hats.get(random.nextInt(hats.size()));
        hatGrid.closeAccessoryView();
        onHatSelected(hat);
        hatGrid.setSelected(hat);
    }

    private void handleFavourites() {
        favouritesOnly = !favouritesOnly;
        categoryMenuOpen = false;
        rebuildWidgets();
    }

    private void toggleCategories() {
        // While a category is active the button clears it; otherwise it only shows or hides the
        // menu, which needs no rebuild because the menu is drawn each frame.
        if (category != null) {
            category = null;
            categoryMenuOpen = false;
            rebuildWidgets();
            return;
        }
        categoryMenuOpen = !categoryMenuOpen;
    }

    /**
     * A null channel keeps its current value, so the red slider at 128 calls set(128, green, blue,
     * alpha).
     */
    private void setColor(Integer r, Integer g, Integer b, Integer a) {
        if (stagedHat.isEmpty()) return;
        HatColor.set(stagedHat,
                r != null ? r : HatColor.red(stagedHat),
                g != null ? g : HatColor.green(stagedHat),
                b != null ? b : HatColor.blue(stagedHat),
                a != null ? a : HatColor.alpha(stagedHat));
        previewStaged();
        // Reset Colour is enabled only while the colour differs from the default.
        if (resetColorButton != null) resetColorButton.active = !HatColor.isDefault(stagedHat);
        updateButtons();
    }

    private void updateButtons() {
        boolean hasSelection = !stagedHat.isEmpty();
        // Same item with different components, such as a recoloured copy of the worn hat, counts
        // as not equipped, so Equip stays enabled.
        boolean equipped = hasSelection && ItemStack.isSameItemSameComponents(stagedHat, equippedHat);
        if (equipButton != null) {
            equipButton.active = hasSelection && !equipped;
            equipButton.setMessage(Component.translatable(equipped ? "hats.gui.equipped" : "hats.gui.equip"));
        }
        if (removeButton != null) {
            // Remove works if something is staged or something is worn.
            removeButton.active = hasSelection || !equippedHat.isEmpty();
        }
    }

    @Override
    public void removed() {
        // The worn hat is put back on the target and the player's GUI scale is restored before the
        // base class runs.
        restorePreview();
        restoreScale();
        super.removed();
    }

    private void restorePreview() {
        LivingEntity target = previewTarget();
        if (target == null) return;
        if (equippedHat.isEmpty()) {
            HatManager.clearHat(target);
        } else {
            HatManager.setHatStack(target, equippedHat.copy());
        }
    }

    private void restoreScale() {
        // The sentinel makes this a no-op if it runs twice, and lets a later init save the scale
        // again.
        if (savedGuiScale != -1 && minecraft != null) {
            minecraft.getWindow().setGuiScale(savedGuiScale);
            savedGuiScale = -1;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The preview fills the strip to the panel's left directly — only the
        // panel itself is drawn here.
        drawPanel(graphics, panelX(), panelY(), panelW(), panelH());

        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (hatGrid != null) {
            // The grid is drawn after the standard widgets, and the menu and blip after that, so
            // each overlays what came before.
            hatGrid.render(graphics, mouseX, mouseY, partialTick);
        }

        if (categoryMenuOpen) {
            renderCategoryMenu(graphics, mouseX, mouseY);
        }

        // Incoming-offer blip on the trade icon.
        if (tradeButton != null && ClientTradeState.hasIncomingOffers()) {
            // A 4 by 4 red square in the trade button's top-right corner, 1 px inside its edge.
            graphics.fill(tradeButton.getX() + tradeButton.getWidth() - 5, tradeButton.getY() + 1,
                    tradeButton.getX() + tradeButton.getWidth() - 1, tradeButton.getY() + 5, 0xFFFF3333);
        }
    }

    private void renderCategoryMenu(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (categoryButton == null) return;
        int menuH = CATEGORY_PAD * 2 + HatRarity.values().length * CATEGORY_ITEM_H;
        // The menu sits 2 px to the left of the category button, with its top level with the
        // button's top.
        int baseX = categoryButton.getX() - CATEGORY_MENU_W - 2;
        int baseY = categoryButton.getY();

        graphics.fill(baseX - 1, baseY - 1, baseX + CATEGORY_MENU_W + 1, baseY + menuH + 1, 0xFF555555);
        graphics.fill(baseX, baseY, baseX + CATEGORY_MENU_W, baseY + menuH, 0xFF2B2B2B);

        HatRarity[] values = HatRarity.values();
        for (int i = 0; i < values.length; i++) {
            HatRarity rarity = values[i];
            int y = baseY + CATEGORY_PAD + i * CATEGORY_ITEM_H;
            boolean hovered = mouseX >= baseX && mouseX < baseX + CATEGORY_MENU_W
                    && mouseY >= y && mouseY < y + CATEGORY_ITEM_H;
            if (hovered) graphics.fill(baseX, y, baseX + CATEGORY_MENU_W, y + CATEGORY_ITEM_H, 0xFF3D5A80);
            // A constant name such as COMMON is shown as Common.
            String label = rarity.name().charAt(0) + rarity.name().substring(1).toLowerCase();
            // The alpha bits are ORed in so that a plain RGB rarity colour draws fully opaque.
            graphics.text(font, label, baseX + 4, y + 2, rarity.getColor() | 0xFF000000, false);
        }
    }

    private void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Bevelled frame: dark grey border, light fill, white top and left highlights, dark bottom
        // and right shadows.
        graphics.fill(x, y, x + w, y + h, 0xFF8B8B8B);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFC6C6C6);
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFFFFFFFF);
        graphics.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFF555555);
        graphics.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFF555555);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean isDoubleClick) {
        double mouseX = click.x();
        double mouseY = click.y();
        int button = click.button();

        // Must use the same geometry as renderCategoryMenu so that clicks land on the rows drawn.
        if (button == 0 && categoryMenuOpen && categoryButton != null) {
            int menuH = CATEGORY_PAD * 2 + HatRarity.values().length * CATEGORY_ITEM_H;
            int baseX = categoryButton.getX() - CATEGORY_MENU_W - 2;
            int baseY = categoryButton.getY();
            if (mouseX >= baseX && mouseX < baseX + CATEGORY_MENU_W && mouseY >= baseY && mouseY < baseY + menuH) {
                // The top padding is subtracted first; a click inside that padding floors to a
                // negative row that the range check below rejects.
                int index = (int) Math.floor((mouseY - baseY - CATEGORY_PAD) / CATEGORY_ITEM_H);
                if (index >= 0 && index < HatRarity.values().length) {
                    category = HatRarity.values()[index];
                    categoryMenuOpen = false;
                    rebuildWidgets();
                }
                return true;
            }
            // Any left click outside the open menu closes it and is then handled as a normal
            // click, except on the category button, which would open the menu again.
            categoryMenuOpen = false;
            if (categoryButton.isMouseOver(mouseX, mouseY)) return true;
        }

        // The grid gets the click before the standard widgets, since it is registered as a plain
        // widget.
        if (hatGrid != null && hatGrid.mouseClicked(click, isDoubleClick)) return true;
        return super.mouseClicked(click, isDoubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // The release always goes to the grid before the base handling, so its drag state can end
        // even if the release is elsewhere.
        if (hatGrid != null) hatGrid.mouseReleased(click);
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        double mouseX = click.x();
        int button = click.button();

        // Drag anywhere over the open preview strip spins / pans it.
        if (button == 0 && isInPreviewArea(mouseX)) {
            if (minecraft.hasShiftDown()) {
                // Panning moves 0.01 per pixel dragged and is clamped to ±2, so a 100 px drag
                // moves it by 1.0.
                ModernGuiCamera.guiPanX = Mth.clamp(ModernGuiCamera.guiPanX - (float) (dragX * 0.01), -2.0F, 2.0F);
                ModernGuiCamera.guiPanY = Mth.clamp(ModernGuiCamera.guiPanY + (float) (dragY * 0.01), -2.0F, 2.0F);
            } else {
                // Yaw grows without limit at 0.5 per pixel, while pitch moves 0.25 per pixel and
                // is clamped to ±85.
                ModernGuiCamera.guiYaw += (float) (dragX * 0.5);
                ModernGuiCamera.guiPitch = Mth.clamp(ModernGuiCamera.guiPitch + (float) (dragY * 0.25), -85.0F, 85.0F);
            }
            return true;
        }

        if (hatGrid != null && hatGrid.mouseDragged(click, dragX, dragY)) return true;
        return super.mouseDragged(click, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInPreviewArea(mouseX)) {
            // One scroll notch (scrollY of 1) adds 0.12, clamped between 0 and 1.5.
            ModernGuiCamera.guiZoom = Mth.clamp(ModernGuiCamera.guiZoom + (float) (scrollY * 0.12), 0.0F, 1.5F);
            return true;
        }
        // Only scrolling over the grid reaches it; elsewhere the base class handles it.
        if (hatGrid != null && hatGrid.isMouseOver(mouseX, mouseY)) {
            return hatGrid.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // No background dim — the 3D viewport remains visible.
        if (minecraft != null) {
            // Only deferred subtitles are drawn here, with no darkening layer.
            minecraft.gui.extractDeferredSubtitles();
        }
    }

    private final class ColorSlider extends AbstractSliderButton {
        private final String translationKey;
        private final IntConsumer consumer;

        private ColorSlider(int x, int y, int width, String translationKey, int channel,
                            IntConsumer consumer) {
            // Sliders are 20 px tall; the channel maps onto 0 to 1, so 128 starts at about 0.502.
            super(x, y, width, 20, Component.empty(), channel / 255.0D);
            this.translationKey = translationKey;
            this.consumer = consumer;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The label shows the value scaled back to 0 to 255 and rounded.
            this.setMessage(Component.translatable(translationKey).append(": " + (int) Math.round(this.value * 255.0D)));
        }

        @Override
        protected void applyValue() {
            // Rounding keeps the value passed on within 0 to 255; 0.5 gives 128.
            this.consumer.accept((int) Math.round(this.value * 255.0D));
        }
    }
}
