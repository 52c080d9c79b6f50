// Stand-in for the game's player inventory: a list of stacks and a selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * getContainerSize gives 36 here, where the game's inventory also counts armour and offhand slots.
 */
public class Inventory {
    private static final int INVENTORY_SIZE = 36;

    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private int selected;
    private int changeCount;

    public Inventory(Player player) {
    }

    public int getContainerSize() {
        return items.size();
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    public int getSelectedSlot() {
        return selected;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setChanged() {
        changeCount++;
    }
}
