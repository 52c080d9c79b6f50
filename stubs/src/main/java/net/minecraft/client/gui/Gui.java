// Stand-in for the game's in-game overlay: only the part a screen asks to draw behind itself.
package net.minecraft.client.gui;

public class Gui {
    public void extractDeferredSubtitles() {
        // No sound plays here, so there are no subtitles to draw.
    }
}
