// Stand-in for the game's client-side game mode: what the player's clicks do, first on the client, then sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Right click on a block's face with the hand's item. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockPos pos, Direction face) {
        InteractionResult result = player.getItemInHand(hand)
                .useOn(new UseOnContext(minecraft.level, player, hand, player.getItemInHand(hand), pos, face));
        minecraft.getConnection().send(new ServerboundUseItemOnPacket(hand, pos, face));
        return result;
    }

    /** Right click in the air with the hand's item. */
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        InteractionResult result = player.getItemInHand(hand).use(minecraft.level, player, hand);
        minecraft.getConnection().send(new ServerboundUseItemPacket(hand));
        return result;
    }

    /** Right click on an entity. */
    public InteractionResult interact(LocalPlayer player, Entity target, InteractionHand hand) {
        InteractionResult result = target.interact(player, hand);
        minecraft.getConnection().send(new ServerboundInteractPacket(target.getId(), false, hand));
        return result;
    }

    /** Left click on an entity. */
    public void attack(LocalPlayer player, Entity target) {
        // Unlike the game's attack, the client player does not attack the target itself; only the
        // packet is sent and the arm swung.
        minecraft.getConnection().send(new ServerboundInteractPacket(target.getId(), true, InteractionHand.MAIN_HAND));
        player.swing(InteractionHand.MAIN_HAND, false);
    }
}
