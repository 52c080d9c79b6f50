// Stand-in for the game's resource reload listener.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
