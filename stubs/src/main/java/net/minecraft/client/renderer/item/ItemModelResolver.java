// Stand-in for the game's item model resolver: picks the baked model by item id and lets it fill the state.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /** Baked item models by item id; an item without one gets a single layer with no quads. */
    public final Map<Identifier, ItemModel> itemStackModels = new HashMap<>();

    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                LivingEntity entity) {
        ClientLevel level = entity.level() instanceof ClientLevel clientLevel ? clientLevel : null;
        ItemOwner owner = entity instanceof ItemOwner itemOwner ? itemOwner : null;
        updateForTopItem(output, stack, displayContext, level, owner, entity.getId() + displayContext.ordinal());
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 ClientLevel level, ItemOwner owner, int seed) {
        output.clear();
        if (stack.isEmpty()) {
            return;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        ItemModel model = itemStackModels.get(id);
        if (model != null) {
            model.update(output, stack, this, displayContext, level, owner, seed);
            return;
        }
        // No model files are baked here: the item draws as one empty layer named by its id.
        output.appendModelIdentityElement(id);
        output.newLayer();
    }
}
