// Stand-in for the game's synced entity data serializer: marks the value type of a synced field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
