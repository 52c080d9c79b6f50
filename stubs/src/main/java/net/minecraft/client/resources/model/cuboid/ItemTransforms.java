// Stand-in for the game's per-display-context item transforms, read from a model's "display" block.
package net.minecraft.client.resources.model.cuboid;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

public final class ItemTransforms {
    public static final ItemTransforms NO_TRANSFORMS = new ItemTransforms(Map.of());

    private final Map<ItemDisplayContext, ItemTransform> transforms;

    public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
        this.transforms = transforms;
    }

    public ItemTransform getTransform(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.NO_TRANSFORM);
    }

    /** Reads one transform per display context, keyed by the context's lower-case name. */
    public static class Deserializer implements JsonDeserializer<ItemTransforms> {
        @Override
        public ItemTransforms deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            Map<ItemDisplayContext, ItemTransform> map = new EnumMap<>(ItemDisplayContext.class);
            // A left-hand context missing from the JSON gets NO_TRANSFORM here, unlike the game,
            // which falls back to the matching right-hand transform.
            for (ItemDisplayContext displayContext : ItemDisplayContext.values()) {
                String key = displayContext.name().toLowerCase(Locale.ROOT);
                if (object.has(key)) {
                    map.put(displayContext, context.deserialize(object.get(key), ItemTransform.class));
                }
            }
            return new ItemTransforms(map);
        }
    }
}
