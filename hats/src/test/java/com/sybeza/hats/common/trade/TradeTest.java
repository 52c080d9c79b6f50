/*
 * Runs hat trades between the local player and a second player, Bob, on a booted host. The local
 * side is driven by key presses and clicks on the trade screens. Bob's side is driven by payloads
 * delivered on his connection, and what the server queued for him is read back from his
 * connection. Each test starts a fresh host in its own temp directory, gives the player a top hat
 * and a beanie and gives Bob a wizard hat. Every input is followed by host.tick() so packets and
 * screen changes have landed before the asserts. Results are checked in ServerHatUnlocks counts,
 * the ClientHatUnlocks mirror, the player's chat lines and TradeOfferStore.
 */
package com.sybeza.hats.common.trade;

import static com.sybeza.hats.client.gui.ScreenInput.click;
import static com.sybeza.hats.client.gui.ScreenInput.key;
import static com.sybeza.hats.client.gui.ScreenInput.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.sybeza.hats.client.gui.trade.TradeOfferScreen;
import com.sybeza.hats.client.gui.trade.TradePartnerSelectScreen;
import com.sybeza.hats.client.hat.ClientHatUnlocks;
import com.sybeza.hats.client.trade.ClientTradeState;
import com.sybeza.hats.common.data.ServerHatUnlocks;
import com.sybeza.hats.common.network.HatPacketHandler;
import com.sybeza.hats.common.network.trade.PacketIncomingTradeOffer;
import com.sybeza.hats.common.network.trade.PacketRespondTradeOffer;
import com.sybeza.hats.common.network.trade.PacketSendTradeOffer;
import com.sybeza.hats.common.network.trade.PacketTradeResolved;

import host.HostLauncher;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trading with a second player two blocks away: he has no client here, so his side goes through his connection. */
class TradeTest {
    /**
     * The paths match the names passed to /hats give in setup, so the counts read under these ids
     * are the hats given there.
     */
    private static final Identifier TOP_HAT = Identifier.fromNamespaceAndPath("hats", "top_hat");
    private static final Identifier BEANIE = Identifier.fromNamespaceAndPath("hats", "beanie");
    private static final Identifier WIZARD_HAT = Identifier.fromNamespaceAndPath("hats", "wizard_hat");

    /**
     * JUnit hands each test method a new temp directory, so every host boots from an empty game
     * directory.
     */
    @TempDir
    Path gameDir;

    private HostLauncher host;
    private ServerPlayer player;
    private ServerPlayer bob;
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void twoPlayers() {
        host = HostLauncher.boot(gameDir);
        // Read before Bob joins on the next line, so the first entry cannot be him.
        player = ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers().get(0);
        bob = host.join("Bob");
        // Two blocks along x keeps him within trading range for the tests that complete a trade;
        // the range refusal moves him to x = 100 instead.
        bob.setPos(2, 0, 0);
        host.run("/hats give Player top_hat");
        host.run("/hats give Player beanie");
        host.run("/hats give Bob wizard_hat");
        // Both queues are drained here so that later sent(...) and said() calls count only what
        // the test itself caused, not output from setup.
        bob.connection.drainInbox();
        mc.player.drainMessages();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void twoHatsForOneThroughTheScreensAcceptedByThePartner() {
        // The hat menu's Trade button, then Bob in the partner list.
        openTrade();
        click("Bob");
        host.tick();
        Screen offer = assertInstanceOf(TradeOfferScreen.class, mc.screen);
        // Each grid's search box sits under it: both of the player's hats on the left, Bob's one on the right.
        List<EditBox> searches = offer.children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .sorted((a, b) -> a.getX() - b.getX()).toList();
        // Cells 0 and 1 form the first row of the left grid, which holds the player's two hats;
        // cell 0 on the right is Bob's only hat.
        cell(offer, searches.get(0), 0);
        cell(offer, searches.get(0), 1);
        cell(offer, searches.get(1), 0);
        click("Trade");
        host.tick();

        List<PacketIncomingTradeOffer> offers = sent(PacketIncomingTradeOffer.class);
        assertEquals(1, offers.size());
        // Bob's copy asks him for exactly the wizard hat, which shows the clicked cell on the
        // right reached the payload.
        assertEquals(List.of(WIZARD_HAT), offers.get(0).offer().receiverHats);
        // Bob accepts by sending the response his client would send, using the offer id from his
        // copy.
        NetworkRegistry.deliver(new PacketRespondTradeOffer(offers.get(0).offer().offerId, true), false, bob);
        host.tick();

        ServerHatUnlocks store = ServerHatUnlocks.get(player);
        // The player's counts go from 1, 1, 0 to 0, 0, 1 and Bob's go the opposite way; the client
        // mirror must agree after the same single tick.
        assertEquals(List.of(0, 0, 1), List.of(store.count(player, TOP_HAT), store.count(player, BEANIE), store.count(player, WIZARD_HAT)));
        assertEquals(List.of(1, 1, 0), List.of(store.count(bob, TOP_HAT), store.count(bob, BEANIE), store.count(bob, WIZARD_HAT)));
        assertEquals(List.of(0, 0, 1), List.of(ClientHatUnlocks.count(TOP_HAT), ClientHatUnlocks.count(BEANIE), ClientHatUnlocks.count(WIZARD_HAT)));
        // Each side is told once, naming the other.
        assertEquals(1, Collections.frequency(said(), "Trade with Bob accepted"));
        List<PacketTradeResolved> resolved = sent(PacketTradeResolved.class);
        assertEquals(1, resolved.size());
        // Bob's notice names the player, just as the player's chat line names Bob.
        assertEquals("Player", resolved.get(0).otherName());
    }

    @Test
    void anOfferFromThePartnerAcceptedInTheIncomingList() {
        // The receiver is the player, Bob gives his wizard hat and asks for the top hat, in the
        // same argument order that refused() uses.
        NetworkRegistry.deliver(new PacketSendTradeOffer(player.getUUID(), List.of(WIZARD_HAT), List.of(TOP_HAT)), false, bob);
        host.tick();
        openTrade();
        // Passing shown() as the failure message prints the visible texts if the offer line is
        // missing.
        assertTrue(shown().contains("Offer from Bob"), shown().toString());
        click("Accept");
        host.tick();

        ServerHatUnlocks store = ServerHatUnlocks.get(player);
        assertEquals(List.of(0, 1), List.of(store.count(player, TOP_HAT), store.count(player, WIZARD_HAT)));
        assertEquals(List.of(1, 0), List.of(store.count(bob, TOP_HAT), store.count(bob, WIZARD_HAT)));
        // The one who accepted reads words that fit him too.
        assertEquals(1, Collections.frequency(said(), "Trade with Bob accepted"));
    }

    @Test
    void anOfferListingAHatTwiceThatItsOwnerHasOnceIsRefusedOnAcceptance() {
        // The wizard hat is listed twice although Bob holds one, and both sides keep their setup
        // counts, so nothing of the trade is applied.
        NetworkRegistry.deliver(new PacketSendTradeOffer(player.getUUID(), List.of(WIZARD_HAT, WIZARD_HAT), List.of(TOP_HAT)), false, bob);
        host.tick();
        openTrade();
        click("Accept");
        host.tick();

        ServerHatUnlocks store = ServerHatUnlocks.get(player);
        assertEquals(List.of(1, 0), List.of(store.count(player, TOP_HAT), store.count(player, WIZARD_HAT)));
        assertEquals(List.of(0, 1), List.of(store.count(bob, TOP_HAT), store.count(bob, WIZARD_HAT)));
    }

    @Test
    void theOffererHearsOfADeclineAndTheBuilderClosesWhenThePartnerLeaves() {
        HatPacketHandler.sendToServer(new PacketSendTradeOffer(bob.getUUID(), List.of(TOP_HAT), List.of(WIZARD_HAT)));
        host.tick();
        // The id is taken from Bob's incoming copy so that his decline names this exact offer.
        UUID declined = sent(PacketIncomingTradeOffer.class).get(0).offer().offerId;
        NetworkRegistry.deliver(new PacketRespondTradeOffer(declined, false), false, bob);
        host.tick();
        assertEquals(1, Collections.frequency(said(), "Trade with Bob declined"));
        // A declined offer no longer has an entry in the server's store.
        assertNull(TradeOfferStore.get().get(declined));

        // Bob's own offer is pending while the player builds one for him; then Bob leaves.
        NetworkRegistry.deliver(new PacketSendTradeOffer(player.getUUID(), List.of(WIZARD_HAT), List.of(TOP_HAT)), false, bob);
        host.tick();
        // The id comes from the client's incoming list, so the test can check that the offer is
        // removed once Bob leaves.
        UUID pending = ClientTradeState.getIncomingOffers().get(0).offerId;
        openTrade();
        click("Bob");
        host.tick();
        assertInstanceOf(TradeOfferScreen.class, mc.screen);
        // Bob leaves by being removed from the server's player list; one tick later the builder
        // screen has gone back to the partner list.
        ServerLifecycleHooks.getCurrentServer().getPlayerList().remove(bob);
        host.tick();
        assertInstanceOf(TradePartnerSelectScreen.class, mc.screen);
        assertEquals(1, Collections.frequency(said(), "Your trade partner left"));
        assertNull(TradeOfferStore.get().get(pending));
    }

    @Test
    void theServerRefusesAnEmptyOfferAMissingHatAPartnerOutOfRangeAndOneWhoLeft() {
        // The cases run in this order on one setup: nothing offered, a hat only Bob owns, a hat
        // only the player owns, then distance and then absence, which change Bob for the rest of
        // the test.
        refused(List.of(), List.of(), "The offer has no hats in it");
        refused(List.of(WIZARD_HAT), List.of(), "The sender no longer has an offered hat");
        refused(List.of(TOP_HAT), List.of(BEANIE), "The receiver no longer has a requested hat");
        bob.setPos(100, 0, 0);
        refused(List.of(TOP_HAT), List.of(WIZARD_HAT), "That player is too far away to trade");
        ServerLifecycleHooks.getCurrentServer().getPlayerList().remove(bob);
        refused(List.of(TOP_HAT), List.of(WIZARD_HAT), "That player is no longer online");
    }

    /** The hat menu by its key, then its Trade button. */
    private void openTrade() {
        // A press and then a release of H, followed by a tick, so the hat menu is open before its
        // Trade button is clicked.
        key(InputConstants.KEY_H, true);
        key(InputConstants.KEY_H, false);
        host.tick();
        click("Trade");
        host.tick();
    }

    /** An offer as the offer screen sends it is refused: the player reads why once in chat and once over the hotbar, Bob is offered nothing. */
    private void refused(List<Identifier> given, List<Identifier> wanted, String why) {
        HatPacketHandler.sendToServer(new PacketSendTradeOffer(bob.getUUID(), given, wanted));
        host.tick();
        // A count of exactly 2 is checked, and why labels the failing case in the assertion
        // message.
        assertEquals(2, Collections.frequency(said(), why), why);
        assertEquals(List.of(), sent(PacketIncomingTradeOffer.class));
        // Clears the current screen so each refused call starts with none open.
        mc.setScreen(null);
    }

    private List<String> said() {
        // The chat components become plain strings so exact lines can be counted with
        // Collections.frequency.
        return mc.player.drainMessages().stream().map(Component::getString).toList();
    }

    private <T extends CustomPacketPayload> List<T> sent(Class<T> type) {
        // Only payloads of the requested type are kept from Bob's inbox.
        return bob.connection.drainInbox().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Clicks the index-th cell of the two-column grid of 54x66 cells above a search box. */
    private static void cell(Screen screen, EditBox search, int index) {
        // For a search box at (100, 200), index 1 lands in the right column of row 0 at x = 99 +
        // 54 + 27 = 180, y = 70 + 0 + 33 = 103, the centre of that cell; index 2 lands at row 1, y
        // = 169.
        double x = search.getX() - 1 + (index % 2) * 54 + 27;
        double y = search.getY() - 2 - 128 + (index / 2) * 66 + 33;
        MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
        // A press and a release are sent at the same point, as a real click would produce.
        screen.mouseClicked(event, false);
        screen.mouseReleased(event);
    }
}
