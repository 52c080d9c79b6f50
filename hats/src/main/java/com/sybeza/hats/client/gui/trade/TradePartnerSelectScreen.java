/*
 * Lays out two columns from the client trade state. Nearby players become buttons that open the
 * offer builder, and incoming offers each get accept and decline buttons. init records the state's
 * generation. tick compares it on every tick and, when it differs, rebuilds the widgets, which
 * calls init again with the new lists. The render pass draws the offer texts from the same
 * snapshot init laid out, so text and buttons stay aligned.
 */
package com.sybeza.hats.client.gui.trade;

import com.sybeza.hats.client.gui.HatNameScroller;
import com.sybeza.hats.client.gui.HatsGui;
import com.sybeza.hats.client.trade.ClientTradeFlow;
import com.sybeza.hats.client.trade.ClientTradeState;
import com.sybeza.hats.common.network.trade.PacketNearbyPlayersList;
import com.sybeza.hats.common.trade.TradeHats;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;


/**
 * First step of trading: pick a nearby player to build an offer for, or answer an offer someone
 * made. The lists follow the client trade state as the server's answers arrive.
 */
public class TradePartnerSelectScreen extends Screen {
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 220;
    private static final int PLAYER_W = 120;
    private static final int ROW_H = 20;
    /**
     * Height of one offer block: sender line at +0, gives line at +11, wants line at +21, and
     * buttons at +32 that are 14 high, ending at +46.
     */
    private static final int OFFER_H = 50;

    private int panelX, panelY;
    private int playersX, offersX, offersW, listY, listBottom;
    /**
     * Kept on the screen object, so rebuilds from tick or resizing do not send the request again.
     */
    private boolean requested;
    private int seenGeneration = -1;
    /** The offers laid out by the last init, in the order they are drawn. */
    private final List<ClientTradeState.IncomingOffer> shownOffers = new ArrayList<>();
    /**
     * Offers that did not fit the column; drawn as a "+N" count.
     */
    private int hiddenOffers;

    public TradePartnerSelectScreen() {
        super(Component.translatable("hats.trade.selectPartner"));
    }

    @Override
    protected void init() {
        // The list of nearby players is asked for once per screen; Refresh asks again.
        if (!this.requested) {
            this.requested = true;
            ClientTradeFlow.requestNearbyPlayers();
        }
        this.panelX = (this.width - PANEL_W) / 2;
        this.panelY = (this.height - PANEL_H) / 2;
        this.playersX = this.panelX + 8;
        this.offersX = this.playersX + PLAYER_W + 12;
        // Example: offersX is panelX + 140, so offersW = 320 - 8 - 140 = 172.
        this.offersW = this.panelX + PANEL_W - 8 - this.offersX;
        this.listY = this.panelY + 32;
        // The list area is 192 - 32 = 160 pixels high.
        this.listBottom = this.panelY + PANEL_H - 28;

        List<PacketNearbyPlayersList.Entry> players = ClientTradeState.getNearbyPlayers();
        if (players != null) {
            int y = this.listY;
            for (PacketNearbyPlayersList.Entry entry : players) {
                // With 160 pixels and 20-pixel rows, at most 8 player buttons are made; extra
                // players are dropped with no count shown.
                if (y + ROW_H > this.listBottom) {
                    break;
                }
                this.addRenderableWidget(Button.builder(Component.literal(entry.name()),
                                b -> ClientTradeFlow.openBuilder(entry.uuid(), entry.name()))
                        .bounds(this.playersX, y, PLAYER_W, 18).build());
                y += ROW_H;
            }
        }

        this.shownOffers.clear();
        List<ClientTradeState.IncomingOffer> offers = ClientTradeState.getIncomingOffers();
        // 160 / 50 = 3 offers fit.
        int fit = (this.listBottom - this.listY) / OFFER_H;
        for (int i = 0; i < offers.size() && i < fit; i++) {
            ClientTradeState.IncomingOffer offer = offers.get(i);
            this.shownOffers.add(offer);
            int buttonY = this.listY + i * OFFER_H + 32;
            // Example: (172 - 4) / 2 = 84, so the decline button starts at offersX + 88, leaving a
            // 4-pixel gap.
            int half = (this.offersW - 4) / 2;
            this.addRenderableWidget(Button.builder(Component.translatable("hats.trade.accept"),
                            b -> ClientTradeFlow.respond(offer.offerId, true))
                    .bounds(this.offersX, buttonY, half, 14).build());
            this.addRenderableWidget(Button.builder(Component.translatable("hats.trade.decline"),
                            b -> ClientTradeFlow.respond(offer.offerId, false))
                    .bounds(this.offersX + half + 4, buttonY, half, 14).build());
        }
        this.hiddenOffers = offers.size() - this.shownOffers.size();

        int centerX = this.panelX + PANEL_W / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> HatsGui.open())
                .bounds(centerX - 80, this.panelY + PANEL_H - 22, 70, 18).build());
        // Only sends a request; the answer changes the state's generation, and tick then rebuilds
        // the lists.
        this.addRenderableWidget(Button.builder(Component.translatable("hats.trade.refresh"),
                        b -> ClientTradeFlow.requestNearbyPlayers())
                .bounds(centerX + 10, this.panelY + PANEL_H - 22, 70, 18).build());
        // Taken after the lists were read, so a change that arrives later is caught by tick.
        this.seenGeneration = ClientTradeState.generation();
    }

    @Override
    public void tick() {
        super.tick();
        // Drops lapsed offers, then rebuilds when a list changed since the last layout.
        ClientTradeState.getIncomingOffers();
        // rebuildWidgets clears the widgets and runs init again, which reads both lists afresh and
        // stores the new generation.
        if (this.seenGeneration != ClientTradeState.generation()) {
            this.rebuildWidgets();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.panelX - 1, this.panelY - 1, this.panelX + PANEL_W + 1, this.panelY + PANEL_H + 1, 0xFF555555);
        graphics.fill(this.panelX, this.panelY, this.panelX + PANEL_W, this.panelY + PANEL_H, 0xFFC6C6C6);
        graphics.text(this.font, this.title, this.panelX + (PANEL_W - this.font.width(this.title)) / 2, this.panelY + 8, 0xFF222222, false);
        graphics.text(this.font, Component.translatable("hats.trade.nearby"), this.playersX, this.listY - 12, 0xFF222222, false);
        graphics.text(this.font, Component.translatable("hats.trade.incoming"), this.offersX, this.listY - 12, 0xFF222222, false);

        // Read live rather than from the layout: null means no answer has arrived yet, and an
        // empty list means the server found nobody.
        List<PacketNearbyPlayersList.Entry> players = ClientTradeState.getNearbyPlayers();
        if (players == null) {
            graphics.text(this.font, Component.translatable("hats.trade.loading"), this.playersX, this.listY + 4, 0xFF555555, false);
        } else if (players.isEmpty()) {
            graphics.text(this.font, Component.translatable("hats.trade.noPlayers"), this.playersX, this.listY + 4, 0xFF555555, false);
        }

        // Uses the snapshot from init, not the live list, so each text block sits above the
        // buttons made for the same offer.
        if (this.shownOffers.isEmpty()) {
            graphics.text(this.font, Component.translatable("hats.trade.noOffers"), this.offersX, this.listY + 4, 0xFF555555, false);
        }
        for (int i = 0; i < this.shownOffers.size(); i++) {
            ClientTradeState.IncomingOffer offer = this.shownOffers.get(i);
            int y = this.listY + i * OFFER_H;
            graphics.text(this.font, Component.translatable("hats.trade.offerFrom", offer.senderName), this.offersX, y, 0xFF222222, false);
            // What the sender gives comes to the local player; what they want goes from them.
            HatNameScroller.draw(graphics, this.font, Component.translatable("hats.trade.gives", names(offer.senderHats)).getString(),
                    this.offersX, y + 11, this.offersW, 0xFF1A6A1A, 1.0F);
            HatNameScroller.draw(graphics, this.font, Component.translatable("hats.trade.wants", names(offer.receiverHats)).getString(),
                    this.offersX, y + 21, this.offersW, 0xFF8A1A1A, 1.0F);
        }
        if (this.hiddenOffers > 0) {
            graphics.text(this.font, "+" + this.hiddenOffers, this.offersX, this.listBottom - 9, 0xFF555555, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Display names of the hats, or the "nothing" text for an empty side. */
    private static String names(List<Identifier> ids) {
        // An empty side reads as the "nothing" text instead of an empty string. A hat whose item
        // cannot be found is shown by the path of its id.
        if (ids.isEmpty()) {
            return Component.translatable("hats.trade.nothing").getString();
        }
        List<String> names = new ArrayList<>();
        for (Identifier id : ids) {
            Item item = TradeHats.item(id);
            names.add(item == null ? id.getPath() : Component.translatable(item.getDescriptionId()).getString());
        }
        return String.join(", ", names);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen while the player chooses.
        return false;
    }
}
