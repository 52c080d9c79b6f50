// Stand-in for the game's model bakery: only its baking result, the item models by item id.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

public final class ModelBakery {
    private ModelBakery() {
    }

    /** The baked item models by item id; the model event edits this map in place. */
    public record BakingResult(Map<Identifier, ItemModel> itemStackModels) {
    }
}
