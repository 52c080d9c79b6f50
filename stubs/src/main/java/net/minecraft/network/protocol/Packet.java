// Stand-in for the game's packet type: a message for a packet listener.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
