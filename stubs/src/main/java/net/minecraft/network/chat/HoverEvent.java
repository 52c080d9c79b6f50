// Stand-in for the game's chat hover event: the show-text kind the hats mod uses.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
