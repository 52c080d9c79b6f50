// Stand-in for the loader's environment: this process runs the client (with its integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    public static Dist getDist() {
        // Fixed to CLIENT, unlike the loader, which returns the side actually running.
        return Dist.CLIENT;
    }
}
