// Stand-in for the game's creative tab (only named through its key here).
package net.minecraft.world.item;

public final class CreativeModeTab {
    private CreativeModeTab() {
    }
}
