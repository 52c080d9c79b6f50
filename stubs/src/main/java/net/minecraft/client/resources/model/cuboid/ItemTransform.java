// Stand-in for the game's item display transform: rotation, translation and scale applied to a pose.
package net.minecraft.client.resources.model.cuboid;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Type;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM =
            new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    /** Translates, rotates X-Y-Z in degrees (mirrored for the left hand), then scales. */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) {
            return;
        }
        float rx = rotation.x();
        float ry = leftHand ? -rotation.y() : rotation.y();
        float rz = leftHand ? -rotation.z() : rotation.z();
        float tx = leftHand ? -translation.x() : translation.x();
        pose.translate(tx, translation.y(), translation.z());
        pose.rotate(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(rx), (float) Math.toRadians(ry), (float) Math.toRadians(rz)));
        pose.scale(scale.x(), scale.y(), scale.z());
    }

    /** Reads {@code rotation}, {@code translation} (pixels, stored in blocks, clamped to ±5) and {@code scale} (clamped to ±4). */
    public static class Deserializer implements JsonDeserializer<ItemTransform> {
        @Override
        public ItemTransform deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            Vector3f rotation = vector(object, "rotation", new Vector3f());
            Vector3f translation = vector(object, "translation", new Vector3f()).mul(0.0625F);
            translation.set(clamp(translation.x, 5.0F), clamp(translation.y, 5.0F), clamp(translation.z, 5.0F));
            Vector3f scale = vector(object, "scale", new Vector3f(1.0F, 1.0F, 1.0F));
            scale.set(clamp(scale.x, 4.0F), clamp(scale.y, 4.0F), clamp(scale.z, 4.0F));
            return new ItemTransform(rotation, translation, scale);
        }

        private static float clamp(float value, float limit) {
            return Math.max(-limit, Math.min(limit, value));
        }

        private static Vector3f vector(JsonObject object, String key, Vector3f fallback) {
            if (!object.has(key)) {
                return fallback;
            }
            JsonArray array = object.getAsJsonArray(key);
            if (array.size() != 3) {
                throw new JsonParseException("Expected 3 " + key + " values, found: " + array.size());
            }
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
    }
}
