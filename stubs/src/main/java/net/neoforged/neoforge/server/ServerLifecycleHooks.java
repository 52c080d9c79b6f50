// Stand-in for the loader's server lifecycle hooks: the running server.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Set by the server when it starts, cleared when it stops. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
