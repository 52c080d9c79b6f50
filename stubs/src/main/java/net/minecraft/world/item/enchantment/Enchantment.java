// Stand-in for the game's enchantment: an id (its effects are not modelled).
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.Identifier;

public final class Enchantment {
    private final Identifier id;

    public Enchantment(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + "]";
    }
}
