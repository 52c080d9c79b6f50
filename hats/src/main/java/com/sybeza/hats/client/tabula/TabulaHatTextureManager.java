/*
 * Turns a definition's embedded PNG bytes into a DynamicTexture, registers it with the client
 * texture manager, and caches the resulting Identifier by hat id so later calls reuse it. A
 * missing, empty or undecodable image yields null. clearAll releases every cached texture and
 * empties the map, after which requests upload again.
 */
package com.sybeza.hats.client.tabula;

import com.sybeza.hats.Hats;
import com.sybeza.hats.common.tabula.TabulaHatDefinition;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Registers Tabula hat PNGs as dynamic textures once per hat id.
 */
public final class TabulaHatTextureManager {
    /**
     * Keyed by definition id, so two definitions sharing an id share one texture.
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();

    private TabulaHatTextureManager() {
    }

    public static Identifier getTexture(TabulaHatDefinition def) {
        if (def == null) {
            return null;
        }
        byte[] png = def.textureBytes();
        if (png == null || png.length == 0) {
            return null;
        }
        // If upload returns null, computeIfAbsent stores nothing, so a failed image is tried again
        // on the next call.
        return CACHE.computeIfAbsent(def.id, id -> upload(id, png));
    }

    private static Identifier upload(String id, byte[] pngBytes) {
        try {
            NativeImage image = NativeImage.read(new ByteArrayInputStream(pngBytes));
            DynamicTexture texture = new DynamicTexture(() -> "hats_tabula_" + id, image);
            // The path uses the id's hash as an unsigned decimal, so a negative hash becomes a
            // large positive number and the path never holds a minus sign.
            Identifier location = Identifier.fromNamespaceAndPath("hats", "dynamic/tabula/" + Integer.toUnsignedString(id.hashCode()));
            Minecraft.getInstance().getTextureManager().register(location, texture);
            return location;
        } catch (Exception e) {
            Hats.LOGGER.error("Failed to upload tabula hat texture '{}'", id, e);
            return null;
        }
    }

    /**
     * Releasing before clearing frees each registered texture; afterwards getTexture re-uploads on
     * demand.
     */
    public static void clearAll() {
        for (Identifier loc : CACHE.values()) {
            Minecraft.getInstance().getTextureManager().release(loc);
        }
        CACHE.clear();
    }
}
