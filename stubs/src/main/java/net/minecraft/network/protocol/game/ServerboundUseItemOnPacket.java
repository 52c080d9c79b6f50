// Stand-in for the game's use-item-on-block packet: the hand, the block and its face.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;

public record ServerboundUseItemOnPacket(InteractionHand hand, BlockPos pos, Direction face)
        implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleUseItemOn(this);
    }
}
