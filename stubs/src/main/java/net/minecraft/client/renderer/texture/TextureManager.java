// Stand-in for the game's texture manager: keeps registered textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, DynamicTexture> byPath = new HashMap<>();

    public void register(Identifier path, DynamicTexture texture) {
        byPath.put(path, texture);
    }

    /**
     * An unregistered id gives null here; the game loads and registers the texture instead.
     */
    public DynamicTexture getTexture(Identifier path) {
        return byPath.get(path);
    }

    public void release(Identifier path) {
        byPath.remove(path);
    }
}
