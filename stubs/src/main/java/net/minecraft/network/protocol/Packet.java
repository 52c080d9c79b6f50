// Stand-in for the game's packet type: a message for a packet listener, handled by it.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
