// Stand-in for the game's interact packet: the entity the player right-clicked, or attacked.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

public record ServerboundInteractPacket(int entityId, boolean attack, InteractionHand hand)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleInteract(this);
    }
}
