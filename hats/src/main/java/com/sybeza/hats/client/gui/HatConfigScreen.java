/*
 * Builds a scrollable settings screen with two tabs whose widgets write straight into Config as
 * they change. The general tab holds full-width cycle buttons, toggles and a spawn-chance slider,
 * and the mobs tab holds paired on/off toggles, one per entity type in Config.HAT_MOB_TYPES. init
 * creates a fresh ConfigList and fills it for the current tab through fillList. Switching tabs
 * calls rebuildWidgets, which runs init again. onClose saves Config and then either reopens a hat
 * stand or hat menu screen, if its GUI style changed while this screen was open, or returns to the
 * parent.
 */
package com.sybeza.hats.client.gui;

import com.sybeza.hats.Config;
import com.sybeza.hats.client.gui.widget.HatsButton;
import com.sybeza.hats.client.gui.widget.HatsCycleButton;
import com.sybeza.hats.client.gui.widget.HatsToggleButton;
import com.sybeza.hats.common.hat.GuiStyle;
import com.sybeza.hats.common.hat.HatMode;
import com.sybeza.hats.common.hatstand.HatStandGuiStyle;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;

public class HatConfigScreen extends Screen {

    private enum Tab {
        GENERAL,
        MOBS
    }

    private final Screen parent;
    /**
     * Style values captured when the screen is built, so onClose can tell whether the user changed
     * them.
     */
    private final GuiStyle originalGuiStyle;
    private final HatStandGuiStyle originalHatStandGuiStyle;
    /**
     * Kept outside init, so the selected tab survives the rebuildWidgets call that switching tabs
     * triggers.
     */
    private Tab tab = Tab.GENERAL;

    /**
     * Replaced on every init, which also resets its scroll position after a tab switch or resize.
     */
    private ConfigList list;

    public HatConfigScreen(Screen parent) {
        super(Component.translatable("hats.config.title"));
        this.parent = parent;
        this.originalGuiStyle = Config.guiStyle;
        this.originalHatStandGuiStyle = Config.hatStandGuiStyle;
    }

    @Override
    protected void init() {
        // The list is full width, height minus 80 tall, starts at y 48 and has 25-pixel rows. This
        // leaves room above for the title at y 8 and the tab buttons at y 22, and below for the
        // Done button at height minus 27.
        list = new ConfigList(minecraft, width, height - 80, 48, 25);
        fillList();
        // Registered with addWidget rather than addRenderableWidget, so super's render pass does
        // not draw it. extractRenderState draws it first, so it sits beneath the title and
        // buttons.
        addWidget(list);

        // Two 150-pixel tabs with a 10-pixel gap span 310 pixels, so starting at width/2 - 155
        // centres the pair.
        int tabX = width / 2 - 155;
        HatsButton generalTab = HatsButton.create(tabX, 22, 150, 20, Component.translatable("hats.config.tab.general"),
                b -> switchTab(Tab.GENERAL));
        // The button for the tab already shown is disabled, which also marks it as selected.
        generalTab.active = tab != Tab.GENERAL;
        addRenderableWidget(generalTab);

        HatsButton mobsTab = HatsButton.create(tabX + 160, 22, 150, 20, Component.translatable("hats.config.tab.mobs"),
                b -> switchTab(Tab.MOBS));
        mobsTab.active = tab != Tab.MOBS;
        addRenderableWidget(mobsTab);

        addRenderableWidget(HatsButton.create(width / 2 - 100,
                height - 27, 200, 20, CommonComponents.GUI_DONE, b -> onClose()));
    }

    private void switchTab(Tab next) {
        tab = next;
        rebuildWidgets();
    }

    /**
     * Clears the list and adds rows for the current tab. The general tab returns early, so the mob
     * rows below are only built for the mobs tab. Widgets are created with y 0 because Entry sets
     * the real y each frame.
     */
    private void fillList() {
        list.clearEntries();
        if (tab == Tab.GENERAL) {
            list.addBig(new HatsCycleButton<>(width / 2 - 155, 0, 310, 20, Component.translatable("hats.config.hatMode"),
                    List.of(HatMode.HUNTING, HatMode.COSMETIC), Config.hatMode, mode ->
                    Component.translatable(mode == HatMode.HUNTING ? "hats.config.hatMode.hunting" : "hats.config.hatMode.cosmetic"),
                    "hats.config.hatMode.tooltip", Config::setHatMode));

            list.addBig(new HatsCycleButton<>(width / 2 - 155, 0, 310, 20, Component.translatable("hats.config.guiStyle"),
                    List.of(GuiStyle.LEGACY, GuiStyle.MODERN), Config.guiStyle,
                    style -> Component.translatable(style == GuiStyle.MODERN
                            ? "hats.config.guiStyle.modern" : "hats.config.guiStyle.legacy"),
                    "hats.config.guiStyle.tooltip", Config::setGuiStyle));

            list.addBig(new HatsCycleButton<>(width / 2 - 155, 0, 310, 20, Component.translatable("hats.config.hatStandGuiStyle"),
                    List.of(HatStandGuiStyle.LEGACY, HatStandGuiStyle.MODERN), Config.hatStandGuiStyle,
                    style -> Component.translatable(style == HatStandGuiStyle.MODERN
                            ? "hats.config.guiStyle.modern" : "hats.config.guiStyle.legacy"),
                    "hats.config.hatStandGuiStyle.tooltip", Config::setHatStandGuiStyle));

            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.showWelcomeMessage"),
                    Config.showWelcomeMessage, "hats.config.showWelcomeMessage.tooltip", Config::setShowWelcomeMessage));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.showRarityColorsEverywhere"),
                    Config.showRarityColorsEverywhere, "hats.config.showRarityColorsEverywhere.tooltip",
                    Config::setShowRarityColorsEverywhere));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.mobHatTakeover"),
                    Config.mobHatTakeover, "hats.config.mobHatTakeover.tooltip", Config::setMobHatTakeover));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.bossMobHats"),
                    Config.bossMobHats, "hats.config.bossMobHats.tooltip", Config::setBossMobHats));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.preventUndeadFire"),
                    Config.preventUndeadFire, "hats.config.preventUndeadFire.tooltip", Config::setPreventUndeadFire));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.disableContributorHats"),
                    Config.disableContributorHats, "hats.config.disableContributorHats.tooltip",
                    Config::setDisableContributorHats));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.hatLauncherReplacesPlayerHat"),
                    Config.hatLauncherReplacesPlayerHat, "hats.config.hatLauncherReplacesPlayerHat.tooltip",
                    Config::setHatLauncherReplacesPlayerHat));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.hatLauncherKeepsInventoryHat"),
                    Config.hatLauncherDoesNotRemoveHatFromInventory, "hats.config.hatLauncherKeepsInventoryHat.tooltip",
                    Config::setHatLauncherKeepsInventoryHat));
            list.addBig(new HatsToggleButton(width / 2 - 155, 0, 310, 20,
                    Component.translatable("hats.config.hatUnlockAnnouncement"),
                    Config.hatUnlockAnnouncement, "hats.config.hatUnlockAnnouncement.tooltip",
                    Config::setHatUnlockAnnouncement));

            // The slider starts at Config.mobHatSpawnChance and gets its tooltip here, since its
            // constructor takes none.
            SpawnChanceSlider slider = new SpawnChanceSlider(width / 2 - 155, 0, 310, 20);
            slider.setTooltip(Tooltip.create(Component.translatable("hats.config.mobHatSpawnChance.tooltip")));
            list.addBig(slider);
            return;
        }

        // The all-on and all-off buttons change every mob setting, then refill the list so each
        // toggle shows the new value. Both save the scroll amount before the refill and restore it
        // afterwards, keeping the view where it was.
        list.addSmall(
                HatsButton.create(width / 2 - 155, 0, 150, 20,
                        Component.translatable("hats.config.mobs.allOn"),
                        b -> {
                            Config.setAllMobHats(true);
                            double scroll = list.scrollAmount();
                            fillList();
                            list.setScrollAmount(scroll);
                        }),
                HatsButton.create(width / 2 - 155 + 160, 0, 150, 20,
                        Component.translatable("hats.config.mobs.allOff"),
                        b -> {
                            Config.setAllMobHats(false);
                            double scroll = list.scrollAmount();
                            fillList();
                            list.setScrollAmount(scroll);
                        }));

        // Types are laid out two per row. With an odd count the last row holds only a left toggle:
        // five types give rows (0,1), (2,3) and (4, none).
        List<EntityType<?>> types = Config.HAT_MOB_TYPES;
        for (int i = 0; i < types.size(); i += 2) {
            EntityType<?> left = types.get(i);
            EntityType<?> right = i + 1 < types.size() ? types.get(i + 1) : null;
            list.addSmall(mobToggle(left, width / 2 - 155),
                    right == null ? null : mobToggle(right, width / 2 - 155 + 160));
        }
    }

    private HatsToggleButton mobToggle(EntityType<?> type, int x) {
        // A boss mob's toggle is locked while bossMobHats is off. The lock disables the button and
        // swaps its tooltip key, but the toggle still shows the stored value from
        // canMobSpawnWithHats.
        boolean bossLocked = Config.isBossHatMob(type) && !Config.bossMobHats;
        HatsToggleButton button = new HatsToggleButton(x, 0, 150, 20, type.getDescription(),
                Config.canMobSpawnWithHats(type),
                bossLocked ? "hats.config.mobs.bossLocked.tooltip" : "hats.config.mobs.toggle.tooltip",
                value -> {
                    // Checks the live Config again rather than the captured bossLocked flag, so no
                    // write happens for a boss mob while boss hats are off, even if the callback
                    // still fires.
                    if (Config.isBossHatMob(type) && !Config.bossMobHats) return;
                    Config.setMobHatEnabled(type, value);
                });
        button.active = !bossLocked;
        return button;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: list first, then the title, then super, which draws the tab and
        // Done buttons on top.
        list.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, width / 2, 8, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        Config.save();
        // Only a parent HatScreen or ModernHatsScreen supplies a stand entity id. Any other parent
        // gives -1, meaning the screen was not opened from a stand.
        int standId = parent instanceof HatScreen legacy ? legacy.standEntityId()
                : parent instanceof ModernHatsScreen modern ? modern.standEntityId() : -1;
        // When opened from a stand whose GUI style changed, a new stand GUI is opened for the same
        // entity so the new style takes effect, instead of returning to the old-style parent.
        if (standId >= 0 && Config.hatStandGuiStyle != originalHatStandGuiStyle) {
            minecraft.setScreen(HatStandGui.create(standId));
        } else if (standId < 0 && HatsGui.isHatMenu(parent) && Config.guiStyle != originalGuiStyle) {
            minecraft.setScreen(HatsGui.create());
        } else {
            minecraft.setScreen(parent);
        }
    }

    private static class ConfigList extends ContainerObjectSelectionList<ConfigList.Entry> {
        ConfigList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
            super(minecraft, width, height, y, itemHeight);
            // Turned off so that short lists, such as the general tab, start at the top instead of
            // floating in the middle.
            this.centerListVertically = false;
        }

        /**
         * Re-declared public while still delegating to super, so that fillList in the enclosing
         * screen can call it.
         */
        @Override
        public void clearEntries() {
            super.clearEntries();
        }

        void addBig(AbstractWidget widget) {
            addEntry(Entry.big(widget));
        }

        void addSmall(AbstractWidget left, AbstractWidget right) {
            addEntry(Entry.small(left, right));
        }

        @Override
        public int getRowWidth() {
            // A fixed 400-pixel row is wide enough for the 310-pixel widgets and the two 150-pixel
            // columns.
            return 400;
        }

        @Override
        protected int scrollBarX() {
            // Moves the scroll bar 32 pixels to the right of its default position.
            return super.scrollBarX() + 32;
        }

        /**
         * A row holding one or two widgets. Their x positions stay fixed from construction, and
         * only y is updated as the list scrolls.
         */
        private static class Entry extends ContainerObjectSelectionList.Entry<ConfigList.Entry> {
            private final List<AbstractWidget> children;

            private Entry(List<AbstractWidget> children) {
                this.children = children;
            }

            static ConfigList.Entry big(AbstractWidget widget) {
                return new ConfigList.Entry(List.of(widget));
            }

            static ConfigList.Entry small(AbstractWidget left, AbstractWidget right) {
                // A null right widget gives a one-widget row, which covers the last mob on an
                // odd-length list.
                return right == null ? new ConfigList.Entry(List.of(left)) : new ConfigList.Entry(List.of(left, right));
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                       float partialTick) {
                for (AbstractWidget widget : children) {
                    // Each widget's y is set to the row's current y before drawing, so widgets
                    // follow the scroll position.
                    widget.setY(getY());
                    widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
                }
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // The same widget list serves for input and narration, so every shown widget is
                // both clickable and narrated.
                return children;
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return children;
            }
        }
    }

    /**
     * A slider whose value runs from 0 to 1 and is stored directly as the mob hat spawn chance.
     */
    private static class SpawnChanceSlider extends AbstractSliderButton {
        SpawnChanceSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), Config.mobHatSpawnChance);
            // The super constructor receives an empty message, so the label is filled in here from
            // the starting value.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Converts the fraction to a whole percent: a value of 0.253 gives 25.3, which rounds
            // to 25.
            int percent = (int) Math.round(value * 100.0);
            setMessage(Component.translatable("hats.config.mobHatSpawnChance", percent));
        }

        @Override
        protected void applyValue() {
            // Called as the slider moves, so Config changes live and is written to disk only in
            // onClose.
            Config.setMobHatSpawnChance(value);
        }
    }
}
