// Stand-in for the loader's payload registry: delivers payloads in process through their codec to the registered handler; their work waits for the receiving side's next tick.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Payloads are delivered in process here: the receiving side's handler runs inside the send call,
 * on the sender's thread, and gets a copy made by encoding and decoding through the registered
 * codec. NeoForge instead sends payloads over the network connection, so a receiver's handler
 * never runs within the sender's call.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CODECS = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> CLIENT_HANDLERS = new HashMap<>();
    private static final Map<Identifier, IPayloadHandler<?>> SERVER_HANDLERS = new HashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        CODECS.put(type.id(), codec);
        (toClient ? CLIENT_HANDLERS : SERVER_HANDLERS).put(type.id(), handler);
    }

    /**
     * Hands a copy of the payload (through its codec) to the receiving side's handler on arrival;
     * the work the handler enqueues runs at that side's next tick.
     */
    @SuppressWarnings("unchecked")
    public static void deliver(CustomPacketPayload payload, boolean toClient, Player receiver) {
        Identifier id = payload.type().id();
        IPayloadHandler<Object> handler = (IPayloadHandler<Object>) (toClient ? CLIENT_HANDLERS : SERVER_HANDLERS).get(id);
        if (handler == null) {
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + " handler registered for payload " + id);
        }
        Consumer<Runnable> queue = toClient ? Minecraft.getInstance()::tell : ServerLifecycleHooks.getCurrentServer()::tell;
        handler.handle(copy(payload), new Context(receiver, queue));
    }

    /** Encodes the payload into a buffer and decodes it again, as it crosses the connection. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T copy(T payload) {
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) CODECS.get(id);
        if (codec == null) {
            throw new IllegalStateException("No codec registered for payload " + id);
        }
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        T copy = (T) codec.decode(new RegistryFriendlyByteBuf(bytes));
        if (bytes.isReadable()) {
            throw new IllegalStateException("Payload " + id + " left " + bytes.readableBytes() + " bytes unread");
        }
        return copy;
    }

    private record Context(Player player, Consumer<Runnable> queue) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            queue.accept(() -> {
                try {
                    task.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }
    }
}
