// Stand-in for the loader's payload context: the receiving side's player and its work queue.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on the receiving side: the sending ServerPlayer on the server, the LocalPlayer on the client. */
    Player player();

    /** Runs the task on the receiving side. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
