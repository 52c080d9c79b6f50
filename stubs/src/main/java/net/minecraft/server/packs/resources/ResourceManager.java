// Stand-in for the game's resource manager (only passed to reload listeners here).
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
