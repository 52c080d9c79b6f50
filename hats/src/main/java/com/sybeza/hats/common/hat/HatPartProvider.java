/*
 * Saves an entity's hat part as one NBT compound under the HatPart key and loads it back into a
 * new HatPart. write stores the compound every time, even one with no hat in it, and returns true.
 */
package com.sybeza.hats.common.hat;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/** Saves and loads the hat-part attachment (also used to copy it over on death). */
public class HatPartProvider implements IAttachmentSerializer<HatPart> {

    private static final String KEY = "HatPart";

    @Override
    public HatPart read(IAttachmentHolder holder, ValueInput input) {
        HatPart part = new HatPart();
        // Without the key, the part keeps its empty hat.
        input.read(KEY, CompoundTag.CODEC).ifPresent(part::deserializeNBT);
        return part;
    }

    @Override
    public boolean write(HatPart attachment, ValueOutput output) {
        output.store(KEY, CompoundTag.CODEC, attachment.serializeNBT());
        return true;
    }
}
