// Stand-in for the game's loaded advancement: id, criteria, title and whether earning it is announced.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Set<String> criteria, Component title, boolean announceToChat) {
}
