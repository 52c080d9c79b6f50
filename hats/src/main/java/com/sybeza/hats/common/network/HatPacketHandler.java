package com.sybeza.hats.common.network;

import com.sybeza.hats.common.hat.HatPartCapability;
import com.sybeza.hats.common.network.trade.PacketIncomingTradeOffer;
import com.sybeza.hats.common.network.trade.PacketNearbyPlayersList;
import com.sybeza.hats.common.network.trade.PacketPeerInventory;
import com.sybeza.hats.common.network.trade.PacketRequestNearbyPlayers;
import com.sybeza.hats.common.network.trade.PacketRequestPeerInventory;
import com.sybeza.hats.common.network.trade.PacketRespondTradeOffer;
import com.sybeza.hats.common.network.trade.PacketSendTradeOffer;
import com.sybeza.hats.common.network.trade.PacketTradeError;
import com.sybeza.hats.common.network.trade.PacketTradeOfferRevoked;
import com.sybeza.hats.common.network.trade.PacketTradePartnerLeft;
import com.sybeza.hats.common.network.trade.PacketTradeResolved;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's payloads and sends them. Each payload goes one way: requests from the
 * client's screens to the server, state and results from the server to the clients.
 */
public final class HatPacketHandler {

    /**
     * NeoForge compares this version between client and server for these payloads. It must change
     * whenever any codec changes.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Only static methods, so no instances.
     */
    private HatPacketHandler() {}

    /** Listener for the mod bus: registers every payload with its codec and handler. */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads share one registrar and therefore one version.
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);

        // Client to server
        registrar.playToServer(PacketEquipHat.TYPE, PacketEquipHat.STREAM_CODEC, PacketEquipHat::handle);
        registrar.playToServer(PacketOpenCosmeticMenu.TYPE, PacketOpenCosmeticMenu.STREAM_CODEC, PacketOpenCosmeticMenu::handle);
        registrar.playToServer(PacketOpenHuntingMenu.TYPE, PacketOpenHuntingMenu.STREAM_CODEC, PacketOpenHuntingMenu::handle);
        registrar.playToServer(PacketSetLauncherHat.TYPE, PacketSetLauncherHat.STREAM_CODEC, PacketSetLauncherHat::handle);
        registrar.playToServer(PacketUpdateHatStand.TYPE, PacketUpdateHatStand.STREAM_CODEC, PacketUpdateHatStand::handle);
        registrar.playToServer(PacketRequestNearbyPlayers.TYPE, PacketRequestNearbyPlayers.STREAM_CODEC, PacketRequestNearbyPlayers::handle);
        registrar.playToServer(PacketRequestPeerInventory.TYPE, PacketRequestPeerInventory.STREAM_CODEC, PacketRequestPeerInventory::handle);
        registrar.playToServer(PacketSendTradeOffer.TYPE, PacketSendTradeOffer.STREAM_CODEC, PacketSendTradeOffer::handle);
        registrar.playToServer(PacketRespondTradeOffer.TYPE, PacketRespondTradeOffer.STREAM_CODEC, PacketRespondTradeOffer::handle);

        // Server to client
        registrar.playToClient(PacketHatUnlocked.TYPE, PacketHatUnlocked.STREAM_CODEC, PacketHatUnlocked::handle);
        registrar.playToClient(PacketOpenHatStand.TYPE, PacketOpenHatStand.STREAM_CODEC, PacketOpenHatStand::handle);
        registrar.playToClient(PacketRehatify.TYPE, PacketRehatify.STREAM_CODEC, PacketRehatify::handle);
        registrar.playToClient(PacketSetUnlockedHats.TYPE, PacketSetUnlockedHats.STREAM_CODEC, PacketSetUnlockedHats::handle);
        registrar.playToClient(PacketSyncHat.TYPE, PacketSyncHat.STREAM_CODEC, PacketSyncHat::handle);
        registrar.playToClient(PacketSyncHatPart.TYPE, PacketSyncHatPart.STREAM_CODEC, PacketSyncHatPart::handle);
        registrar.playToClient(PacketIncomingTradeOffer.TYPE, PacketIncomingTradeOffer.STREAM_CODEC, PacketIncomingTradeOffer::handle);
        registrar.playToClient(PacketNearbyPlayersList.TYPE, PacketNearbyPlayersList.STREAM_CODEC, PacketNearbyPlayersList::handle);
        registrar.playToClient(PacketPeerInventory.TYPE, PacketPeerInventory.STREAM_CODEC, PacketPeerInventory::handle);
        registrar.playToClient(PacketTradeError.TYPE, PacketTradeError.STREAM_CODEC, PacketTradeError::handle);
        registrar.playToClient(PacketTradeOfferRevoked.TYPE, PacketTradeOfferRevoked.STREAM_CODEC, PacketTradeOfferRevoked::handle);
        registrar.playToClient(PacketTradePartnerLeft.TYPE, PacketTradePartnerLeft.STREAM_CODEC, PacketTradePartnerLeft::handle);
        registrar.playToClient(PacketTradeResolved.TYPE, PacketTradeResolved.STREAM_CODEC, PacketTradeResolved::handle);
    }

    public static void sendToServer(CustomPacketPayload packet) {
        PacketDistributor.sendToServer(packet);
    }

    /** Takes any registered payload; the trade code hands its packets over as plain objects. */
    public static void sendToPlayer(ServerPlayer player, Object packet) {
        // Throws ClassCastException if the object is not a CustomPacketPayload.
        PacketDistributor.sendToPlayer(player, (CustomPacketPayload) packet);
    }

    /** The entity's current hat part state, addressed by its network id. */
    private static PacketSyncHatPart hatPartPacket(LivingEntity entity) {
        // The part is serialized when the packet is built, so later changes need another sync.
        return new PacketSyncHatPart(entity.getId(), entity.getData(HatPartCapability.HAT_PART).serializeNBT());
    }

    /**
     * Sends the player's hat part to everyone tracking them and to the player's own client, so
     * the wearer sees the same hat as the others, also at login when nobody tracks them yet.
     */
    public static void syncPlayerHatPartToTracking(ServerPlayer player) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, hatPartPacket(player));
    }

    /** Sends any living entity's hat part to the players tracking it (and to itself if a player). */
    public static void syncHatPartToTracking(LivingEntity entity) {
        // Players also need their own copy. Mobs have no client of their own, so they only go to
        // trackers.
        if (entity instanceof ServerPlayer player) {
            syncPlayerHatPartToTracking(player);
        } else {
            PacketDistributor.sendToPlayersTrackingEntity(entity, hatPartPacket(entity));
        }
    }

    /** Sends one player's or mob's hat part to one receiver, e.g. when the receiver starts tracking it. */
    public static void sendPlayerHatPartTo(ServerPlayer receiver, LivingEntity target) {
        // Goes to the receiver only, with no tracking check.
        PacketDistributor.sendToPlayer(receiver, hatPartPacket(target));
    }

    /**
     * Retries hat part syncs that arrived before their entity, once per client tick, as
     * {@link PacketSyncHatPart#flushPending()} expects.
     */
    @EventBusSubscriber(modid = "hats", value = Dist.CLIENT)
    public static final class ClientTicks {

        private ClientTicks() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Runs after every client tick.
            PacketSyncHatPart.flushPending();
        }
    }
}
