/*
 * Lets a player choose, colour and toggle accessories on a hat, either for themselves or for a hat
 * stand entity, and shows each choice live on that entity before anything is committed. On the
 * first init the entity's current hat is copied twice: once as the original and once as a staged
 * stack. Every edit changes only the staged stack, and previewStaged then writes a copy of it onto
 * the entity. The view field decides which content rows rebuildContentWidgets lays out, and pages
 * hold six hats or two accessory cards. Done commits the staged hat (a packet for a stand, the
 * equip controller for the player) and sets committed, while every other way of closing restores
 * the original.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.modern.ClientFavourites;
import com.sybeza.hats.client.gui.widget.HatsButton;
import com.sybeza.hats.client.gui.widget.HatsIconButton;
import com.sybeza.hats.client.gui.widget.HatsIcons;
import com.sybeza.hats.client.gui.widget.HatsToggleButton;
import com.sybeza.hats.client.gui.widget.HatsWidgets;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.client.trade.ClientTradeFlow;
import com.sybeza.hats.client.trade.ClientTradeState;
import com.sybeza.hats.common.equip.HatEquipController;
import com.sybeza.hats.common.hat.HatAccessories;
import com.sybeza.hats.common.hat.HatColor;
import com.sybeza.hats.common.hat.HatGlint;
import com.sybeza.hats.common.hat.HatItem;
import com.sybeza.hats.common.hat.HatManager;
import com.sybeza.hats.common.hat.HatRarity;
import com.sybeza.hats.common.hatstand.HatStandEntity;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.PacketUpdateHatStand;
import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.sybeza.hats.common.tabula.TabulaHats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class HatScreen extends Screen {
    /**
     * Background texture for the panel; it is drawn as a GUI_W by GUI_H region of a 256x256 image.
     */
    private static final Identifier CHOOSER = Identifier.fromNamespaceAndPath("hats", "textures/gui/hatchooser.png");

    /**
     * Panel size, used to centre the panel on the screen and to place the sidebar just right of
     * it.
     */
    private static final int GUI_W = 176;
    private static final int GUI_H = 170;
    /**
     * Hat rows per page; rows are laid out 22 px apart, so six rows fill the content column above
     * the bottom buttons.
     */
    private static final int PAGE_SIZE = 6;
    /**
     * Accessory cards per page; each card is ACC_CARD_H tall and cards sit 66 px apart.
     */
    private static final int ACC_PAGE_SIZE = 2;

    private static final int ACC_CARD_H = 64;

    private final Random random = new Random();
    /**
     * A negative value means the player's own hat is edited; zero or more is the entity id of the
     * hat stand being edited.
     */
    private final int standEntityId;
    /**
     * Hats shown in the current list view after filtering and sorting by refreshVisibleHats; it is
     * empty in the colorizer, accessory and category-picker views.
     */
    private final List<Item> visibleHats = new ArrayList<>();

    /**
     * Snapshot of the entity's hat taken on the first init; restoreOriginal puts it back when the
     * screen closes without Done.
     */
    private ItemStack originalHat = ItemStack.EMPTY;
    /**
     * Working copy that every edit changes; it is copied again before it goes onto the entity, so
     * the entity never holds this same instance.
     */
    private ItemStack stagedHat = ItemStack.EMPTY;
    /**
     * Keeps init from capturing the snapshot again when it reruns, for example after a resize,
     * which would overwrite the real original with the staged preview.
     */
    private boolean originalCaptured;
    /**
     * Makes sure notifyMenuOpened is called at most once per screen instance, however often init
     * runs.
     */
    private boolean modeAwardSent;
    /**
     * Set by commitAndClose before the screen is replaced, so removed() does not roll the preview
     * back over the committed hat.
     */
    private boolean committed;

    private View view = View.HATS;
    /**
     * Rarity filter, used only in View.CATEGORY; the favourites, categories-toggle and all-hats
     * paths reset it to null.
     */
    private HatRarity category;
    /**
     * Zero-based page index, clamped against pageCount whenever the list is refreshed or the page
     * changes.
     */
    private int page;
    private EditBox search;
    /**
     * Kept so setColor can update its active flag while a slider is dragged, without rebuilding
     * the widgets.
     */
    private HatsButton resetColorButton;
    /**
     * Null when a stand is edited, because the trade button is only added for the player;
     * rendering checks for null before drawing the offer marker.
     */
    private HatsIconButton tradeButton;
    private int guiLeft;
    private int guiTop;

    /**
     * Last unlock generation seen; tick compares it with the current one to decide when the hat
     * list needs rebuilding.
     */
    private int unlockGeneration;

    /**
     * Opens the screen for the player's own hat.
     */
    public HatScreen() {
        this(-1);
    }

    public HatScreen(int standEntityId) {
        super(Component.translatable("hats.gui.title"));
        this.standEntityId = standEntityId;
    }

    @Override
    protected void init() {
        // With no level, or a stand id that no longer resolves to a HatStandEntity, there is
        // nothing to preview, so the screen closes at once.
        LivingEntity previewEntity = previewTarget();
        if (previewEntity == null) {
            onClose();
            return;
        }
        if (!originalCaptured) {
            originalHat = HatManager.getHat(previewEntity).copy();
            stagedHat = originalHat.copy();
            originalCaptured = true;
        }
        if (!modeAwardSent) {
            modeAwardSent = true;
            // Passes whether a stand is being edited.
            HatsGui.notifyMenuOpened(standEntityId >= 0);
        }

        // Centres the panel; this is recomputed on every init, so widgets follow the screen size
        // after a resize.
        guiLeft = (width - GUI_W) / 2;
        guiTop = (height - GUI_H) / 2;
        // Recorded before the widgets are built, so the next tick does not rebuild them straight
        // away.
        unlockGeneration = ClientHatUnlocks.generation();
        setupWidgets();
        // Puts the staged hat on the entity; on the first open it equals the original, and after a
        // resize it puts back the hat being edited.
        previewStaged();
    }

    @Override
    public void tick() {
        super.tick();
        int gen = ClientHatUnlocks.generation();
        if (gen != unlockGeneration && view != View.ACCESSORIES && view != View.COLORIZER) {
            unlockGeneration = gen;
            rebuildContentWidgets();
        }
    }

    private void setupWidgets() {
        // Builds every widget from scratch with a new, empty search box; later rebuilds go through
        // rebuildContentWidgets and keep the same box.
        clearWidgets();
        refreshVisibleHats();

        // Placed relative to the bottom of the screen rather than to the panel.
        search = new EditBox(font, width / 2 - 65, height - 24, 150, 20, Component.translatable("hats.gui.search"));
        search.setHint(Component.translatable("hats.gui.search"));
        // Set before the responder is attached, so clearing the text does not trigger a rebuild.
        search.setValue("");
        search.setResponder(value -> {
            // Any change to the query jumps back to the first page, since the filtered list can
            // shrink below the current page.
            page = 0;
            rebuildContentWidgets();
        });
        search.visible = view != View.ACCESSORIES;
        addRenderableWidget(search);

        rebuildContentWidgets();
    }

    /**
     * Replaces every widget to match the current view, page and staged hat. The query is read
     * first because clearWidgets removes the search box too; the same box is then added again, so
     * its text and cursor survive. The list is refreshed and the page clamped before the page
     * buttons are built, because their active flags and the random button depend on the new list
     * size.
     */
    private void rebuildContentWidgets() {
        String value = search != null ? search.getValue() : "";
        clearWidgets();
        if (search != null) {
            search.visible = view != View.ACCESSORIES;
            addRenderableWidget(search);
        }
        refreshVisibleHats(value);

        if (view == View.COLORIZER) {
            addColorSliders();
        } else if (view == View.ACCESSORIES) {
            addAccessoryButtons();
        } else if (view == View.CATEGORIES) {
            addCategoryButtons();
        } else {
            addHatButtons();
        }

        // The bottom row of prev, Done and next sits at a fixed offset inside the panel.
        int bottom = guiTop + 139;
        HatsButton prev = addRenderableWidget(HatsButton.create(guiLeft + 82, bottom, 20, 20, Component.literal("<"), button -> switchPage(-1)));
        // The colorizer has a single page, so both arrows are off there.
        prev.active = page > 0 && view != View.COLORIZER;
        addRenderableWidget(HatsButton.create(guiLeft + 104, bottom, 44, 20, CommonComponents.GUI_DONE, button -> commitAndClose()));
        HatsButton next = addRenderableWidget(HatsButton.create(guiLeft + 150, bottom, 20, 20, Component.literal(">"), button -> switchPage(1)));
        // With 13 hats there are 3 pages; on page index 2 the test 3 < 3 fails and next is
        // disabled.
        next.active = page + 1 < pageCount() && view != View.COLORIZER;
        addSidebarButtons();
        // Sits at the top-right corner of the screen and closes while throwing away every staged
        // change.
        HatsButton exit = addRenderableWidget(HatsButton.create(width - 22, 2, 20, 20, Component.literal("X"), button -> discardAndClose()));
        exit.setTooltip(Tooltip.create(Component.translatable("hats.gui.discardChanges")));
    }

    /**
     * Shows one page of visibleHats; with 13 hats, page 1 starts at index 6 and shows indices 6 to
     * 11, and page 2 shows only index 12 before the bound check stops the loop.
     */
    private void addHatButtons() {
        int firstIndex = page * PAGE_SIZE;
        for (int row = 0; row < PAGE_SIZE; row++) {
            int index = firstIndex + row;
            if (index >= visibleHats.size()) {
                break;
            }
            Item hat = visibleHats.get(index);
            ItemStack stack = new ItemStack(hat);
            Component name = stack.getHoverName();
            // Rarity colours are shown inside a single category, or everywhere when the config
            // flag is set.
            if (hat instanceof HatItem hatItem && (view == View.CATEGORY || Config.showRarityColorsEverywhere)) {
                int color = hatItem.getHatRarity().getColor();
                name = name.copy().withStyle(style -> style.withColor(color));
            }
            HatsButton button = addRenderableWidget(new ScrollingHatButton(guiLeft + 82, guiTop + 7 + row * 22, 88, 20, name, hat, b -> selectHat(hat)));
            // The button of the hat already staged is disabled, and its label turns grey, to mark
            // it as selected.
            button.active = stagedHat.isEmpty() || stagedHat.getItem() != hat;
            button.setTooltip(Tooltip.create(name));
        }
    }

    /**
     * The first row is "All hats" and each rarity follows one row lower, which is why pageCount
     * counts the rarities plus one in this view. This method does not read page.
     */
    private void addCategoryButtons() {
        List<HatRarity> rarities = List.of(HatRarity.values());
        addRenderableWidget(HatsButton.create(guiLeft + 82, guiTop + 7, 88, 20, Component.translatable("hats.gui.allHats"), button -> showAllHats()));
        for (int i = 0; i < rarities.size(); i++) {
            HatRarity rarity = rarities.get(i);
            addRenderableWidget(HatsButton.create(
                guiLeft + 82,
                guiTop + 29 + i * 22,
                88,
                20,
                Component.literal(titleCase(rarity.name())).withStyle(style -> style.withColor(rarity.getColor())),
                button -> showCategory(rarity)));
        }
    }

    private void addColorSliders() {
        // With no staged hat the sliders, glint toggle and reset still appear, seeded from the
        // empty stack, but cannot be used.
        boolean enabled = !stagedHat.isEmpty();
        // Each slider starts from the staged hat's current channel and passes only its own channel
        // to setColor; the null arguments leave the other channels as they are.
        ColorSlider r = addRenderableWidget(new ColorSlider(guiLeft + 82, guiTop + 7, "hats.gui.red", HatColor.red(stagedHat), value -> setColor(value, null, null, null)));
        ColorSlider g = addRenderableWidget(new ColorSlider(guiLeft + 82, guiTop + 27, "hats.gui.green", HatColor.green(stagedHat), value -> setColor(null, value, null, null)));
        ColorSlider b = addRenderableWidget(new ColorSlider(guiLeft + 82, guiTop + 47, "hats.gui.blue", HatColor.blue(stagedHat), value -> setColor(null, null, value, null)));
        ColorSlider a = addRenderableWidget(new ColorSlider(guiLeft + 82, guiTop + 67, "hats.gui.alpha", HatColor.alpha(stagedHat), value -> setColor(null, null, null, value)));
        a.active = enabled;
        b.active = enabled;
        g.active = enabled;
        r.active = enabled;
        HatsToggleButton glint = addRenderableWidget(new HatsToggleButton(guiLeft + 82, guiTop + 87, 88, 20, Component.translatable("hats.gui.glint"),
                HatGlint.get(stagedHat), "hats.gui.glint.tooltip", value -> {
            HatGlint.set(stagedHat, value);
            previewStaged();
        }));
        glint.active = enabled;
        // Sets all four channels to 255 and rebuilds, so the sliders move back to match the new
        // values.
        resetColorButton = addRenderableWidget(HatsButton.create(guiLeft + 82, guiTop + 109, 88, 20, Component.translatable("hats.gui.resetColor"), button -> {
            HatColor.set(stagedHat, 255, 255, 255, 255);
            previewStaged();
            rebuildContentWidgets();
        }));
        // Reset is only offered once the colour differs from the default.
        resetColorButton.active = enabled && !HatColor.isDefault(stagedHat);
    }

    private void addAccessoryButtons() {
        // With no definition, or one with no accessories, a single disabled placeholder row is
        // shown instead of cards.
        TabulaHatDefinition def = TabulaHats.from(stagedHat);
        List<TabulaHatDefinition> all = def == null ? List.of() : def.allAccessories();
        if (all.isEmpty()) {
            HatsButton none = addRenderableWidget(HatsButton.create(guiLeft + 82, guiTop + 7, 88, 20,
                    Component.translatable("hats.gui.noAccessories"), button -> {}));
            none.active = false;
            return;
        }

        // Shows two cards per page; with 5 accessories, page 2 shows only index 4.
        int firstIndex = page * ACC_PAGE_SIZE;
        for (int row = 0; row < ACC_PAGE_SIZE; row++) {
            int index = firstIndex + row;
            if (index >= all.size()) {
                break;
            }
            TabulaHatDefinition accessory = all.get(index);
            // The showing and blocked flags are read from the staged stack now and stored in the
            // card; the rebuild after each toggle builds fresh cards, so every card reflects the
            // new stack.
            boolean enabled = HatAccessories.isShowing(stagedHat, accessory.id);
            boolean blocked = HatAccessories.isBlocked(stagedHat, def, accessory.id);
            AccessoryCardButton button = addRenderableWidget(new AccessoryCardButton(
                    guiLeft + 82,
                    guiTop + 7 + row * (ACC_CARD_H + 2),
                    88,
                    ACC_CARD_H,
                    accessory,
                    accessoryPreview(def, accessory),
                    enabled,
                    blocked,
                    b -> {
                        // Blocked is checked again at click time against the current staged stack,
                        // not only through the active flag set when the card was built.
                        if (HatAccessories.isBlocked(stagedHat, def, accessory.id)) {
                            return;
                        }
                        HatAccessories.toggle(stagedHat, def, accessory.id);
                        previewStaged();
                        rebuildContentWidgets();
                    }));
            button.active = !blocked;
            button.setTooltip(Tooltip.create(Component.literal(accessory.displayName)));
        }
    }

    /**
     * Builds the small model stack for one card from a copy, so the staged hat's own accessory
     * settings are not changed. It is only called after the accessory list was found non-empty, so
     * def is not null here.
     */
    private ItemStack accessoryPreview(TabulaHatDefinition def, TabulaHatDefinition preferred) {
        ItemStack preview = stagedHat.copy();
        // Isolate the preview to the one accessory it shows: pin every sibling off
        // so exactly the previewed part renders.
        for (TabulaHatDefinition accessory : def.allAccessories()) {
            HatAccessories.setShowing(preview, def, accessory.id, false);
        }
        HatAccessories.setShowing(preview, def, preferred.id, true);
        return preview;
    }

    /**
     * Gates the accessories sidebar button and toggleAccessories; a stack with no definition
     * counts as having none.
     */
    private static boolean hasAccessories(ItemStack stack) {
        TabulaHatDefinition def = TabulaHats.from(stack);
        return def != null && !def.allAccessories().isEmpty();
    }

    /**
     * Builds the icon column just right of the panel, 21 px apart, with a trade button only when
     * the player's own hat is edited. Several icons switch to the hat icon and a "hats list"
     * tooltip while their own view is open, so the same button leads back.
     */
    private void addSidebarButtons() {
        int x = guiLeft + GUI_W + 1;
        int y = guiTop;
        int s = 21;
        HatsIconButton remove = addRenderableWidget(new HatsIconButton(x, y, 20, 20, HatsIcons.CANCEL, Component.translatable("hats.gui.removeHat"), button -> removeHat()));
        remove.active = !stagedHat.isEmpty();
        HatsIconButton colors = addRenderableWidget(new HatsIconButton(x, y + s, 20, 20, view == View.COLORIZER ? HatsIcons.HAT : HatsIcons.COLOURISE,
                Component.translatable(view == View.COLORIZER ? "hats.gui.hatsList" : "hats.gui.colorizer"), button -> toggleColorizer()));
        // Without a hat the colorizer cannot be entered, but it can still be left.
        colors.active = !stagedHat.isEmpty() || view == View.COLORIZER;
        HatsIconButton accessories = addRenderableWidget(new HatsIconButton(x, y + s * 2, 20, 20,
                view == View.ACCESSORIES ? HatsIcons.HAT : HatsIcons.SEARCH,
                Component.translatable(view == View.ACCESSORIES ? "hats.gui.hatsList" : "hats.gui.accessories"),
                button -> toggleAccessories()));
        // Likewise, the accessories view can always be left, but it can only be entered when the
        // staged hat has accessories.
        accessories.active = hasAccessories(stagedHat) || view == View.ACCESSORIES;
        HatsIconButton random = addRenderableWidget(new HatsIconButton(x, y + s * 3, 20, 20, HatsIcons.RANDOMISE, Component.translatable("hats.gui.randomHat"), button -> randomizeHat()));
        // Random is offered only in list views that show at least one hat.
        random.active = !visibleHats.isEmpty() && view != View.COLORIZER && view != View.CATEGORIES && view != View.ACCESSORIES;
        addRenderableWidget(new HatsIconButton(x, y + s * 4, 20, 20,
                view == View.FAVOURITES ? HatsIcons.HAT : HatsIcons.FAVOURITE,
                Component.translatable(view == View.FAVOURITES ? "hats.gui.hatsList" : "hats.gui.favorites.tooltip"),
                button -> handleFavourites()));
        addRenderableWidget(new HatsIconButton(x, y + s * 5, 20, 20,
                view == View.CATEGORIES || view == View.CATEGORY ? HatsIcons.HAT : HatsIcons.CATEGORIES,
                Component.translatable(view == View.CATEGORIES || view == View.CATEGORY ? "hats.gui.hatsList" : "hats.gui.categories"),
                button -> toggleCategories()));
        // Passes this instance as the parent. Replacing the screen calls removed(), which restores
        // the original while committed is false; if this instance is shown again, init keeps the
        // snapshot and previewStaged puts the staged hat back.
        addRenderableWidget(new HatsIconButton(x, y + s * 6, 20, 20, HatsIcons.PERSONALISE, Component.translatable("hats.gui.personalize"), button -> minecraft.setScreen(new HatConfigScreen(this))));
        if (standEntityId < 0) {
            tradeButton = addRenderableWidget(new HatsIconButton(x, y + s * 7, 20, 20, HatsIcons.TRADE, Component.translatable("hats.gui.trade"), button -> ClientTradeFlow.openTrade()));
        } else {
            tradeButton = null;
        }
    }

    /**
     * Picking the hat already staged only rebuilds the widgets. A different hat starts from a
     * fresh stack, so colour, glint and accessory edits made to the previous hat are dropped.
     */
    private void selectHat(Item hat) {
        if (!stagedHat.isEmpty() && stagedHat.getItem() == hat) {
            rebuildContentWidgets();
            return;
        }
        stagedHat = new ItemStack(hat);
        previewStaged();
        rebuildContentWidgets();
    }

    private void removeHat() {
        stagedHat = ItemStack.EMPTY;
        // The colorizer and accessory views need a hat, so removing it returns to the plain list.
        view = View.HATS;
        previewStaged();
        rebuildContentWidgets();
    }

    private void toggleAccessories() {
        // Entering the accessories view needs a staged hat with accessories; leaving it is always
        // allowed.
        if (view != View.ACCESSORIES && !hasAccessories(stagedHat)) {
            return;
        }
        view = view == View.ACCESSORIES ? View.HATS : View.ACCESSORIES;
        page = 0;
        rebuildContentWidgets();
    }

    private void toggleColorizer() {
        view = view == View.COLORIZER ? View.HATS : View.COLORIZER;
        page = 0;
        rebuildContentWidgets();
    }

    private void randomizeHat() {
        if (visibleHats.isEmpty()) {
            return;
        }
        // selectHat rebuilds the widgets once, then the page is moved to the one holding the pick
        // and they are rebuilt again; for example, index 14 gives page 14 / 6 = 2.
        Item selected = visibleHats.get(random.nextInt(visibleHats.size()));
        selectHat(selected);
        page = Math.max(0, visibleHats.indexOf(selected) / PAGE_SIZE);
        rebuildContentWidgets();
    }

    private void handleFavourites() {
        // Shift-click adds or removes the staged hat as a favourite and keeps the current view; a
        // plain click switches the favourites view on or off.
        if (minecraft.hasShiftDown() && !stagedHat.isEmpty()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(stagedHat.getItem());
            if (id != null) {
                ClientFavourites.toggle(id.toString());
            }
        } else {
            view = view == View.FAVOURITES ? View.HATS : View.FAVOURITES;
            category = null;
            page = 0;
        }
        // Rebuilds in both cases, so the favourites list reflects a toggle at once.
        rebuildContentWidgets();
    }

    private void toggleCategories() {
        if (view == View.CATEGORIES || view == View.CATEGORY) {
            view = View.HATS;
            category = null;
        } else {
            view = View.CATEGORIES;
        }
        page = 0;
        rebuildContentWidgets();
    }

    private void showCategory(HatRarity rarity) {
        category = rarity;
        view = View.CATEGORY;
        page = 0;
        rebuildContentWidgets();
    }

    private void showAllHats() {
        category = null;
        view = View.HATS;
        page = 0;
        rebuildContentWidgets();
    }

    /**
     * Each null argument keeps that channel's current value. Only the reset button's state is
     * updated and no rebuild happens, so the slider being dragged is not replaced during the drag.
     */
    private void setColor(Integer red, Integer green, Integer blue, Integer alpha) {
        if (stagedHat.isEmpty()) {
            return;
        }
        HatColor.set(stagedHat,
                red != null ? red : HatColor.red(stagedHat),
                green != null ? green : HatColor.green(stagedHat),
                blue != null ? blue : HatColor.blue(stagedHat),
                alpha != null ? alpha : HatColor.alpha(stagedHat));
        previewStaged();
        if (resetColorButton != null) {
            resetColorButton.active = !HatColor.isDefault(stagedHat);
        }
    }

    private void switchPage(int direction) {
        // Clamps to the valid range; with 3 pages, page 2 plus 1 gives min(2, 3) = 2, and page 0
        // minus 1 gives 0.
        page = Math.max(0, Math.min(pageCount() - 1, page + direction));
        rebuildContentWidgets();
    }

    /**
     * Returns at least 1 for every view. For example, 5 accessories give ceilDiv(5, 2) = 3 pages,
     * and 13 hats give ceilDiv(13, 6) = 3.
     */
    private int pageCount() {
        if (view == View.COLORIZER) {
            return 1;
        }
        if (view == View.ACCESSORIES) {
            TabulaHatDefinition def = TabulaHats.from(stagedHat);
            int all = def == null ? 1 : Math.max(1, def.allAccessories().size());
            return Math.max(1, ceilDiv(all, ACC_PAGE_SIZE));
        }
        int size = view == View.CATEGORIES ? HatRarity.values().length + 1 : visibleHats.size();
        return Math.max(1, ceilDiv(size, PAGE_SIZE));
    }

    /**
     * Integer ceiling division for a non-negative value and a positive divisor, for example (13 +
     * 5) / 6 = 3.
     */
    private static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    private void refreshVisibleHats() {
        refreshVisibleHats(search != null ? search.getValue() : "");
    }

    /**
     * Rebuilds visibleHats from the player's unlocked hats. Hats are filtered by favourites or
     * rarity depending on the view, then by a lower-cased substring match of the display name, and
     * finally sorted by display name ignoring case. In the non-list views the list is left empty
     * and the page is not clamped.
     */
    private void refreshVisibleHats(String value) {
        visibleHats.clear();
        Player player = minecraft != null ? minecraft.player : null;
        if (player == null || view == View.CATEGORIES || view == View.COLORIZER || view == View.ACCESSORIES) {
            return;
        }
        // The query is trimmed and lower-cased with the root locale, so "  Top " matches a hat
        // named "Top Hat".
        String query = value.toLowerCase(Locale.ROOT).trim();
        for (Item hat : HatsGui.unlockedHats(player)) {
            ItemStack stack = new ItemStack(hat);
            Identifier id = BuiltInRegistries.ITEM.getKey(hat);
            if (view == View.FAVOURITES && (id == null || !ClientFavourites.isFavourite(id.toString()))) {
                continue;
            }
            if (view == View.CATEGORY && (!(hat instanceof HatItem hatItem) || hatItem.getHatRarity() != category)) {
                continue;
            }
            // Matches the translated display name, not the registry id.
            if (!query.isEmpty() && !stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            visibleHats.add(hat);
        }
        visibleHats.sort(Comparator.comparing(item -> new ItemStack(item).getHoverName().getString(), String.CASE_INSENSITIVE_ORDER));
        // The page is clamped against the new list size, so a narrower filter cannot leave the
        // page past the last one.
        page = Math.max(0, Math.min(page, pageCount() - 1));
    }

    /**
     * Shows the staged hat on the preview entity, or clears the hat when nothing is staged; it
     * does nothing when there is no entity.
     */
    private void previewStaged() {
        LivingEntity entity = previewTarget();
        if (entity == null) {
            return;
        }
        if (stagedHat.isEmpty()) {
            HatManager.clearHat(entity);
        } else {
            HatManager.setHatStack(entity, stagedHat.copy());
        }
    }

    /**
     * Does nothing before the snapshot exists, so closing before the first init completes leaves
     * the entity untouched.
     */
    private void restoreOriginal() {
        LivingEntity entity = previewTarget();
        if (entity == null || !originalCaptured) {
            return;
        }
        if (originalHat.isEmpty()) {
            HatManager.clearHat(entity);
        } else {
            HatManager.setHatStack(entity, originalHat.copy());
        }
    }

    private void commitAndClose() {
        // With no player there is nothing to equip, so the screen closes as a discard.
        Player player = minecraft != null ? minecraft.player : null;
        if (player == null) {
            discardAndClose();
            return;
        }
        // Set before setScreen(null), because replacing the screen calls removed(), which would
        // otherwise restore the original over the committed hat.
        committed = true;
        if (standEntityId >= 0) {
            // A stand is updated through the server, while the player's own hat goes through the
            // equip controller locally.
            HatPacketHandler.sendToServer(new PacketUpdateHatStand(standEntityId, stagedHat.copy()));
        } else if (stagedHat.isEmpty()) {
            HatEquipController.unequip(player);
        } else {
            HatEquipController.equipStack(player, stagedHat);
        }
        minecraft.setScreen(null);
    }

    private void discardAndClose() {
        restoreOriginal();
        minecraft.setScreen(null);
    }

    /**
     * Closing by Escape goes through the same discard path as the X button.
     */
    @Override
    public void onClose() {
        discardAndClose();
    }

    /**
     * Catches every way of leaving the screen that does not pass through Done, including a switch
     * to another screen.
     */
    @Override
    public void removed() {
        if (!committed) {
            restoreOriginal();
        }
        super.removed();
    }

    /**
     * Draws the panel, the preview entity, the header and the widgets, then the trade-offer marker
     * on top of them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, CHOOSER, guiLeft, guiTop, 0.0F, 0.0F, GUI_W, GUI_H, 256, 256);
        LivingEntity previewEntity = previewTarget();
        if (previewEntity != null) {
            int modelX = guiLeft + 42;
            int modelBottom = guiTop + 155;
            int modelScale = 55;
            // The model turns toward the mouse: a cursor 40 px left of modelX gives atan(1), about
            // 0.785, so the body yaw becomes about 195.7 and the head yaw about 211.4.
            float angleX = (float) Math.atan((modelX - mouseX) / 40.0F);
            float angleY = (float) Math.atan((guiTop + 63 - mouseY) / 40.0F);
            // The scissor box is sized from the entity's bounding box at 55 px per block; a height
            // of 1.8 gives a half height of 49.5, so the centre sits about 106 px below guiTop,
            // and each side is padded by another 55 px.
            float halfHeight = previewEntity.getBbHeight() * modelScale / 2.0F;
            float halfWidth = previewEntity.getBbWidth() * modelScale / 2.0F;
            int centerY = Math.round(modelBottom - halfHeight);
            int padding = modelScale;
            int left = Math.round(modelX - halfWidth) - padding;
            int right = Math.round(modelX + halfWidth) + padding;
            int top = Math.round(centerY - halfHeight) - padding;
            int bottom = Math.round(centerY + halfHeight) + padding;
            // The real rotation fields are saved and then put back in the finally block, so the
            // live entity is not left turned toward the mouse even if rendering throws.
            float originalYaw = previewEntity.getYRot();
            float originalYawO = previewEntity.yRotO;
            float originalBody = previewEntity.yBodyRot;
            float originalPitch = previewEntity.getXRot();
            float originalHead = previewEntity.yHeadRot;
            float originalHeadO = previewEntity.yHeadRotO;
            previewEntity.yBodyRot = 180.0F + angleX * 20.0F;
            previewEntity.setYRot(180.0F + angleX * 40.0F);
            previewEntity.yRotO = previewEntity.getYRot();
            previewEntity.setXRot(-angleY * 20.0F);
            previewEntity.yHeadRot = previewEntity.getYRot();
            previewEntity.yHeadRotO = previewEntity.getYRot();
            try {
                InventoryScreen.renderEntityInInventoryFollowsAngle(graphics, left, top, right, bottom, modelScale, 0.0F, angleX, angleY, previewEntity);
            } finally {
                previewEntity.yBodyRot = originalBody;
                previewEntity.setYRot(originalYaw);
                previewEntity.yRotO = originalYawO;
                previewEntity.setXRot(originalPitch);
                previewEntity.yHeadRot = originalHead;
                previewEntity.yHeadRotO = originalHeadO;
            }
        }

        Component label = displayName();
        if (view != View.COLORIZER) {
            // Appends the page position, for example "(2/3)"; the colorizer has no pages, so none
            // is shown there.
            label = label.copy().append(" (" + (page + 1) + "/" + pageCount() + ")");
        }
        graphics.text(font, Component.translatable("hats.gui.viewing").append(": ").append(label), guiLeft + 1, guiTop - 10, -1);
        if (search != null && search.visible) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, HatsIcons.SEARCH, search.getX() - 20, search.getY() + 2, 0.0F, 0.0F, 16, 16, 16, 16, 16, 16);
        }
        // Widgets are drawn after the model and header; the offer marker comes afterwards so it
        // sits above the trade button.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (tradeButton != null && ClientTradeState.hasIncomingOffers()) {
            // A 4x4 red square in the top-right corner of the trade button while incoming offers
            // exist.
            graphics.fill(tradeButton.getX() + tradeButton.getWidth() - 5, tradeButton.getY() + 1, tradeButton.getX() + tradeButton.getWidth() - 1, tradeButton.getY() + 5, 0xFFFF3333);
        }
    }

    /**
     * Header text for the current view; the accessories view adds the staged hat's name when one
     * is staged.
     */
    private Component displayName() {
        if (view == View.COLORIZER) {
            return Component.translatable("hats.gui.colorizer");
        }
        if (view == View.ACCESSORIES) {
            if (stagedHat.isEmpty()) {
                return Component.translatable("hats.gui.accessories");
            }
            return Component.translatable("hats.gui.accessories").append(": ").append(stagedHat.getHoverName());
        }
        if (view == View.CATEGORIES) {
            return Component.translatable("hats.gui.categories");
        }
        if (view == View.FAVOURITES) {
            return Component.translatable("hats.gui.favorites");
        }
        if (view == View.CATEGORY && category != null) {
            return Component.literal(titleCase(category.name()));
        }
        return Component.translatable("hats.gui.allHats");
    }

    /**
     * Turns an enum name such as "LEGENDARY" into "Legendary"; it needs a non-empty string, which
     * enum names always are.
     */
    private static String titleCase(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    /**
     * The entity whose hat is previewed and edited: the player, or the stand with the given id. It
     * returns null when there is no level or the id does not resolve to a HatStandEntity.
     */
    public LivingEntity previewTarget() {
        if (minecraft == null || minecraft.level == null) {
            return null;
        }
        if (standEntityId >= 0) {
            return minecraft.level.getEntity(standEntityId) instanceof HatStandEntity stand ? stand : null;
        }
        return minecraft.player;
    }

    public int standEntityId() {
        return standEntityId;
    }

    /**
     * Static lookup for rendering code; it returns null unless the current screen is a HatScreen.
     */
    public static LivingEntity getPreviewEntityForRendering() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.screen instanceof HatScreen screen ? screen.previewTarget() : null;
    }

    /**
     * CATEGORIES lists the rarity buttons, while CATEGORY lists the hats of the one rarity held in
     * category.
     */
    private enum View {
        HATS,
        COLORIZER,
        ACCESSORIES,
        CATEGORIES,
        FAVOURITES,
        CATEGORY
    }

    /**
     * A tall card showing a model with a single accessory turned on. The showing and blocked flags
     * are fixed when the card is built, and the rebuild after each toggle replaces every card.
     */
    private final class AccessoryCardButton extends HatsButton {
        private final TabulaHatDefinition accessory;
        private final ItemStack preview;
        private final boolean enabled;
        private final boolean blocked;

        private AccessoryCardButton(int x, int y, int width, int height, TabulaHatDefinition accessory,
                                    ItemStack preview, boolean enabled, boolean blocked, Button.OnPress onPress) {
            super(x, y, width, height, Component.literal(accessory.displayName), onPress);
            this.accessory = accessory;
            this.preview = preview;
            this.enabled = enabled;
            this.blocked = blocked;
        }

        @Override
        protected HatsWidgets.ButtonState buttonState() {
            if (blocked) {
                return HatsWidgets.ButtonState.CLICK;
            }
            if (enabled) {
                return isHoveredOrFocused() ? HatsWidgets.ButtonState.HOVER : HatsWidgets.ButtonState.CLICK;
            }
            return super.buttonState();
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            HatsWidgets.renderMinecraftStyleButton(graphics, getX(), getY(), getWidth(), getHeight(), buttonState());
            renderPreviewModel(graphics);
            if (enabled) {
                graphics.fill(getX() + 1, getY() + 1, getX() + 4, getY() + getHeight() - 1, 0xFF44FF44);
            }
            if (blocked) {
                graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0x88000000);
            }
            renderLabel(graphics);
        }

        private void renderPreviewModel(GuiGraphicsExtractor graphics) {
            // Renders the live preview entity wearing this card's stack copy, clipped to the card
            // area above the 12 px label strip.
            LivingEntity preview = HatScreen.this.previewTarget();
            if (preview == null) {
                return;
            }
            int previewBottom = getY() + getHeight() - 12;
            HatPreviewRenderer.render(graphics, preview, this.preview.copy(), getX() + getWidth() / 2, previewBottom + 54,
                    42, getX() + 2, getY() + 2, getX() + getWidth() - 2, previewBottom);
        }

        @Override
        protected void renderLabel(GuiGraphicsExtractor graphics) {
            // Blocked cards get a grey label; the rest use the accessory's rarity colour.
            int color = blocked ? 0xA0A0A0 : accessory.rarity.getColor();
            renderScrollingString(graphics, Minecraft.getInstance().font, getMessage(),
                    getX() + 5, getY() + getHeight() - 12, getX() + getWidth() - 4, getY() + getHeight() - 2, color);
        }
    }

    /**
     * Hat row button that scrolls long names and shows an "xN" badge when more than one of the hat
     * is unlocked.
     */
    private static final class ScrollingHatButton extends HatsButton {
        private final Item hat;

        private ScrollingHatButton(int x, int y, int width, int height, Component message, Item hat, Button.OnPress onPress) {
            super(x, y, width, height, message, onPress);
            this.hat = hat;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractContents(graphics, mouseX, mouseY, partialTick);
            int count = ClientHatUnlocks.count(BuiltInRegistries.ITEM.getKey(hat));
            // No badge for a count of 0 or 1.
            if (count <= 1) {
                return;
            }
            Font font = Minecraft.getInstance().font;
            // At 0.6 scale the badge is moved so its scaled right and bottom edges sit 2 px inside
            // the button's corner.
            float scale = 0.6F;
            String text = "x" + count;
            graphics.pose().pushMatrix();
            graphics.pose().translate(getX() + getWidth() - 2 - font.width(text) * scale,
                    getY() + getHeight() - 2 - font.lineHeight * scale);
            graphics.pose().scale(scale, scale);
            graphics.text(font, text, 0, 0, -1, true);
            graphics.pose().popMatrix();
        }

        @Override
        protected void renderLabel(GuiGraphicsExtractor graphics) {
            // -6250336 is opaque grey 0xFFA0A0A0 for disabled rows, which here means the staged
            // hat's row.
            int color = active ? -1 : -6250336;
            renderScrollingString(graphics, Minecraft.getInstance().font, getMessage(),
                getX() + 4, getY(), getX() + getWidth() - 4, getY() + getHeight(), color);
        }
    }

    /**
     * Colours with none of the top six bits set get full alpha, so 0xA0A0A0 becomes 0xFFA0A0A0.
     * Text that fits is centred; otherwise it slides back and forth inside a scissor box. The
     * sin-of-cos curve eases the offset between 0 and the overflow, and one full cycle lasts
     * max(overflow * 0.5, 3) seconds.
     */
    private static void renderScrollingString(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int maxX, int maxY, int color) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        int textWidth = font.width(text);
        // Centres a 9 px text line vertically between y and maxY.
        int textY = (y + maxY - 9) / 2 + 1;
        int availableWidth = maxX - x;
        if (textWidth > availableWidth) {
            int cropWidth = textWidth - availableWidth;
            double seconds = Util.getMillis() / 1000.0;
            // For example, text 120 px wide in an 80 px slot overflows by 40 px, so one
            // back-and-forth cycle lasts 20 seconds.
            double duration = Math.max(cropWidth * 0.5, 3.0);
            double progress = Math.sin(Math.PI / 2.0 * Math.cos(Math.PI * 2.0 * seconds / duration)) / 2.0 + 0.5;
            double textX = Mth.lerp(progress, 0.0, cropWidth);
            graphics.enableScissor(x, y, maxX, maxY);
            graphics.text(font, text, x - (int) textX, textY, color);
            graphics.disableScissor();
        } else {
            graphics.centeredText(font, text, (x + maxX) / 2, textY, color);
        }
    }

    /**
     * Maps a colour channel in 0..255 onto the slider's 0..1 range and reports the rounded channel
     * back through the consumer on every change.
     */
    private final class ColorSlider extends AbstractSliderButton {
        private final String translationKey;
        private final IntConsumer consumer;

        private ColorSlider(int x, int y, String translationKey, int value, IntConsumer consumer) {
            // A value of 128 starts the slider at about 0.502; the message begins empty and is
            // filled in just below.
            super(x, y, 88, 20, Component.empty(), value / 255.0);
            this.translationKey = translationKey;
            this.consumer = consumer;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(translationKey).append(": " + (int) Math.round(value * 255.0)));
        }

        @Override
        protected void applyValue() {
            // Rounds back to 0..255, so a slider value of 0.5 gives 127.5, which rounds to 128.
            consumer.accept((int) Math.round(value * 255.0));
        }
    }
}
