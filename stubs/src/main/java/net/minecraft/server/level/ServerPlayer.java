// Stand-in for the game's server player: a player of a server level, with its connection, advancements and the inventory the client was sent.
package net.minecraft.server.level;

import java.util.Arrays;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerPlayer extends Player {
    private final PlayerAdvancements advancements;
    /** What the client was last sent of each inventory slot. */
    private final ItemStack[] sentSlots;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.advancements = new PlayerAdvancements(server, this);
        this.sentSlots = new ItemStack[getInventory().getContainerSize()];
        Arrays.fill(sentSlots, ItemStack.EMPTY);
    }

    /** After the player's tick, each inventory slot that changed is sent to the client, as the open menu does. */
    @Override
    public void tick() {
        super.tick();
        Inventory inventory = getInventory();
        for (int slot = 0; slot < sentSlots.length; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!ItemStack.matches(sentSlots[slot], stack)) {
                sentSlots[slot] = stack.copy();
                connection.send(new ClientboundContainerSetSlotPacket(slot, stack.copy()));
            }
        }
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean isPickable() {
        return isAlive();
    }

    /** Saves the inventory and the earned advancement criteria with the player. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        Inventory inventory = getInventory();
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                int index = slot;
                ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).result().ifPresent(tag -> {
                    CompoundTag entry = ((CompoundTag) tag).copy();
                    // Stored as an int here; the game writes the slot as a byte.
                    entry.putInt("Slot", index);
                    items.add(entry);
                });
            }
        }
        output.tag().put("Inventory", items);
        // Advancements are saved inside the player data here; the game keeps each player's
        // advancements in a separate JSON file.
        output.tag().put("Advancements", advancements.save());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        Inventory inventory = getInventory();
        ListTag items = input.tag().getListOrEmpty("Inventory");
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompoundOrEmpty(i);
            int slot = entry.getIntOr("Slot", -1);
            if (slot >= 0 && slot < inventory.getContainerSize()) {
                ItemStack.CODEC.parse(NbtOps.INSTANCE, (net.minecraft.nbt.Tag) entry).result()
                        .ifPresent(stack -> inventory.setItem(slot, stack));
            }
        }
        advancements.load(input.tag().getCompoundOrEmpty("Advancements"));
    }
}
