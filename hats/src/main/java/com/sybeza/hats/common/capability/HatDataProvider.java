/*
 * Saves a player's hat data as one NBT compound under the HatData key, and loads it back into a
 * new PlayerHatDataImpl. write stores the compound every time and returns true.
 */
package com.sybeza.hats.common.capability;

import com.sybeza.hats.common.hat.PlayerHatDataImpl;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/** Saves and loads the hat-data attachment (also used to copy it over on death). */
public class HatDataProvider implements IAttachmentSerializer<PlayerHatDataImpl> {

    private static final String KEY = "HatData";

    @Override
    public PlayerHatDataImpl read(IAttachmentHolder holder, ValueInput input) {
        PlayerHatDataImpl data = new PlayerHatDataImpl();
        // With no HatData entry, deserializeNBT is skipped and the data stays empty.
        input.read(KEY, CompoundTag.CODEC).ifPresent(data::deserializeNBT);
        return data;
    }

    @Override
    public boolean write(PlayerHatDataImpl attachment, ValueOutput output) {
        output.store(KEY, CompoundTag.CODEC, attachment.serializeNBT());
        return true;
    }
}
