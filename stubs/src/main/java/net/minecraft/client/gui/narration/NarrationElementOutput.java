// Stand-in for the game's screen-reader output: collects what an element would have read aloud.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
