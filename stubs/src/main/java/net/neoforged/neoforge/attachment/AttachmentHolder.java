// Stand-in for the loader's attachment storage: keeps attachments, saves and loads the serializable ones.
package net.neoforged.neoforge.attachment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    /** Writes every serializable attachment, keyed by its registry id. */
    public CompoundTag serializeAttachments() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            CompoundTag data = write(e.getKey(), e.getValue());
            if (id != null && data != null) {
                out.put(id.toString(), data);
            }
        }
        return out;
    }

    public void deserializeAttachments(CompoundTag tag) {
        for (String key : tag.keySet()) {
            Identifier id = Identifier.tryParse(key);
            AttachmentType<?> type = id == null ? null : NeoForgeRegistries.ATTACHMENT_TYPES.getValue(id);
            // Malformed or unregistered keys are dropped silently here; NeoForge logs an error for
            // each before skipping it.
            if (type != null && type.serializer() != null) {
                read(type, tag.getCompoundOrEmpty(key));
            }
        }
    }

    /** Copies the copy-on-death attachments of {@code from} onto this holder through their serializers. */
    public void copyAttachmentsOnDeath(AttachmentHolder from) {
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            if (e.getKey().copyOnDeath()) {
                // Always a serializer round trip here; NeoForge copies through the type's copy
                // handler, which only defaults to this.
                CompoundTag data = write(e.getKey(), e.getValue());
                if (data != null) {
                    read(e.getKey(), data);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> CompoundTag write(AttachmentType<T> type, Object value) {
        if (type.serializer() == null) {
            return null;
        }
        CompoundTag data = new CompoundTag();
        return type.serializer().write((T) value, new ValueOutput(data)) ? data : null;
    }

    private <T> void read(AttachmentType<T> type, CompoundTag data) {
        attachments.put(type, type.serializer().read(this, new ValueInput(data)));
    }
}
