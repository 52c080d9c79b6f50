// Stand-in for the game's fluid type (only named by tags here).
package net.minecraft.world.level.material;

public abstract class Fluid {
}
