// Stand-in for the game's client game mode: the local player's item uses, entity interactions and attacks, done on the client, then on the server as the game's packets carry them.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MultiPlayerGameMode {
    /** Uses the item in the hand on the air. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = use(player, hand);
        toServer(player, sender -> use(sender, hand));
        return result;
    }

    /** Uses the item in the hand on the face of the block at pos (the floor is the blocks below y = 0). */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        InteractionResult result = useOn(player, hand, pos, face);
        toServer(player, sender -> useOn(sender, hand, pos, face));
        return result;
    }

    /** Uses the target (the entity under the crosshair); the server finds its own entity by id. */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        InteractionResult result = player.interactOn(target, hand);
        int id = target.getId();
        toServer(player, sender -> {
            Entity entity = sender.level().getEntity(id);
            if (entity != null) {
                sender.interactOn(entity, hand);
            }
        });
        return result;
    }

    /** Hits the target (the entity under the crosshair); only the server deals the hit. */
    public void attack(Player player, Entity target) {
        int id = target.getId();
        toServer(player, sender -> {
            Entity entity = sender.level().getEntity(id);
            if (entity != null) {
                sender.attack(entity);
            }
        });
    }

    private static InteractionResult use(Player player, InteractionHand hand) {
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        ItemStack stack = player.getItemInHand(hand);
        return stack.getItem().useOn(new UseOnContext(player.level(), player, hand, stack, pos, face));
    }

    /** The action reaches the server player of the same profile and runs on the server thread. */
    private static void toServer(Player player, Consumer<ServerPlayer> action) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = server.getPlayerList().getPlayer(player.getUUID());
        server.execute(() -> action.accept(sender));
    }
}
