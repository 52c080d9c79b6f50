package com.sybeza.hats.common.tabula;

import com.sybeza.hats.Hats;
import com.sybeza.hats.common.hat.HatRarity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One loaded tabula hat / accessory. The top-level definition is the hat
 * itself; each entry of {@link #accessories} is an accessory of this hat,
 * which may have accessories of its own. Model and texture are loaded lazily
 * from the {@code .tbl} file and cached.
 */
public final class TabulaHatDefinition {

    /** Resource id of this hat or accessory. */
    public final String id;
    /** Name of the {@code .tbl} file, without its extension; accessories name their parent by it. */
    public final String tblName;
    /** Path to the owning {@code .tbl}. */
    public final String relativePath;
    public final String displayName;
    public final HatRarity rarity;
    /** Optional culling override; may be null. */
    public final Boolean cull;
    /** Id this accessory belongs to; null for the top-level hat. */
    public final String accessoryFor;
    /** Parent this accessory attaches to. */
    public final String accessoryParent;
    /** Layers this accessory belongs to. */
    public final List<String> accessoryLayers;
    /** Ids of parent parts this accessory hides. */
    public final List<String> hideParentParts;
    /** Direct accessories of this hat. */
    public final List<TabulaHatDefinition> accessories = new ArrayList<>();

    private TabulaHatModelData modelData;
    private byte[] textureBytes;
    private boolean loadFailed;

    /**
     * The lists are copied as immutable, so later changes by the caller do not show here; a null
     * list throws.
     */
    TabulaHatDefinition(String id, String tblName, String relativePath, String displayName,
                        HatRarity rarity, Boolean cull, String accessoryFor,
                        String accessoryParent, List<String> accessoryLayers,
                        List<String> hideParentParts) {
        this.id = id;
        this.tblName = tblName;
        this.relativePath = relativePath;
        this.displayName = displayName;
        this.rarity = rarity;
        this.cull = cull;
        this.accessoryFor = accessoryFor;
        this.accessoryParent = accessoryParent;
        // accessories, unlike these two lists, stays mutable and is filled after construction.
        this.accessoryLayers = List.copyOf(accessoryLayers);
        this.hideParentParts = List.copyOf(hideParentParts);
    }

    public boolean isAccessory() {
        return accessoryFor != null;
    }

    /** All accessories nested anywhere in this hat's tree, depth-first. */
    public List<TabulaHatDefinition> allAccessories() {
        List<TabulaHatDefinition> out = new ArrayList<>();
        collectAccessories(out);
        return out;
    }

    /**
     * Pre-order: each accessory comes before its own children. A cycle in the tree would recurse
     * without end.
     */
    private void collectAccessories(List<TabulaHatDefinition> out) {
        for (TabulaHatDefinition accessory : this.accessories) {
            out.add(accessory);
            accessory.collectAccessories(out);
        }
    }

    /** Find the definition whose {@code id} matches, anywhere in this tree. */
    public TabulaHatDefinition findAccessory(String id) {
        // The root itself also matches, so a top-level id returns this definition.
        if (this.id.equals(id)) return this;
        for (TabulaHatDefinition accessory : this.accessories) {
            TabulaHatDefinition found = accessory.findAccessory(id);
            if (found != null) return found;
        }
        return null;
    }

    /** Lazily loads and returns the model data, or {@code null} on failure. */
    public synchronized TabulaHatModelData modelData() {
        ensureLoaded();
        return modelData;
    }

    /** Lazily loads and returns the texture bytes, or {@code null} on failure. */
    public synchronized byte[] textureBytes() {
        ensureLoaded();
        return textureBytes;
    }

    private void ensureLoaded() {
        // After any failure the load is never retried, and later calls return null or whatever was
        // already set.
        if (modelData != null || loadFailed) return;
        try {
            // The file is opened twice: once to read the model, once to read the texture.
            try (InputStream in = TabulaHats.open(relativePath)) {
                if (in == null) {
                    loadFailed = true;
                    return;
                }
                modelData = TabulaTblReader.readModel(in);
            }
            // If this second open returns null, modelData stays set and loadFailed is true, so
            // modelData() still returns the model while textureBytes() returns null.
            try (InputStream in = TabulaHats.open(relativePath)) {
                if (in == null) {
                    loadFailed = true;
                    return;
                }
                textureBytes = TabulaTblReader.readTexture(in);
            }
        } catch (Exception e) {
            loadFailed = true;
            Hats.LOGGER.error("Failed to load tabula hat '{}'", relativePath, e);
        }
    }
}
