// Stand-in for the game's server-side connection of a player: to the client of this process, or an inbox for a player with no client here.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    /** The client at the other end, or null: then payloads wait in the inbox and game packets are dropped. */
    private final ClientPacketListener client;
    private final List<CustomPacketPayload> inbox = new ArrayList<>();
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    /** A game packet for the client; it is handled there in order with the payloads' work. */
    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (client != null) {
            client.receive((Packet<ClientGamePacketListener>) packet);
        }
    }

    /** A payload for the client, through its codec; without a client it is kept until drained. */
    public void send(CustomPacketPayload payload) {
        if (client != null) {
            NetworkRegistry.deliver(payload, true, client.getLocalPlayer());
        } else {
            CustomPacketPayload copy = NetworkRegistry.copy(payload);
            synchronized (inbox) {
                inbox.add(copy);
            }
        }
    }

    /** Host entry point: the payloads kept for a player with no client here, oldest first. */
    public List<CustomPacketPayload> drainInbox() {
        synchronized (inbox) {
            List<CustomPacketPayload> out = List.copyOf(inbox);
            inbox.clear();
            return out;
        }
    }

    /** The player right-clicked a block's face: the hand's item is used on it. */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        ItemStack stack = player.getItemInHand(packet.hand());
        // The item is used at once, unlike the game, which first checks reach and lets the clicked
        // block react.
        stack.useOn(new UseOnContext(player.level(), player, packet.hand(), stack, packet.pos(), packet.face()));
    }

    /** The player right-clicked in the air: the hand's item is used. */
    public void handleUseItem(ServerboundUseItemPacket packet) {
        player.getItemInHand(packet.hand()).use(player.level(), player, packet.hand());
    }

    /** The player right-clicked or attacked an entity of his level. */
    public void handleInteract(ServerboundInteractPacket packet) {
        // There is no reach check here, unlike the game, which ignores a target too far from the
        // player.
        Entity target = player.level().getEntity(packet.entityId());
        if (target == null) {
            return;
        }
        if (packet.attack()) {
            player.attack(target);
        } else {
            target.interact(player, packet.hand());
        }
    }

    /** The client's player input, on the server thread: the server player sneaks as the client does. */
    public void handlePlayerInput(ServerboundPlayerInputPacket packet) {
        player.setShiftKeyDown(packet.shift());
    }
}
