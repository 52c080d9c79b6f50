// Stand-in for the game's mob spawn category.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    AXOLOTLS,
    WATER_CREATURE,
    MISC
}
