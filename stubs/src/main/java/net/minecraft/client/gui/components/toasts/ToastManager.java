// Stand-in for the game's toast manager: keeps the toasts added, updates them each tick, drops the ones that hide.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;

public class ToastManager {
    /** At most this many toasts show at once; the rest wait their turn. */
    private static final int SLOTS = 5;

    private final Minecraft minecraft;
    private final List<Shown> visible = new ArrayList<>();
    private final List<Toast> queued = new ArrayList<>();

    public ToastManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        queued.add(toast);
    }

    /** The toasts kept: those showing, oldest first, then those waiting for a slot. */
    public List<Toast> toasts() {
        List<Toast> all = new ArrayList<>();
        visible.forEach(shown -> all.add(shown.toast()));
        all.addAll(queued);
        return all;
    }

    /** Moves waiting toasts into free slots, then lets each showing toast update and drops those that want to hide. */
    public void update() {
        long now = Util.getMillis();
        while (visible.size() < SLOTS && !queued.isEmpty()) {
            visible.add(new Shown(queued.remove(0), now));
        }
        visible.removeIf(shown -> {
            shown.toast().update(this, now - shown.shownAt());
            // The game slides a hiding toast out before removing it; here it goes at once.
            return shown.toast().getWantedVisibility() == Toast.Visibility.HIDE;
        });
    }

    /** Draws the showing toasts stacked down the right edge of the screen. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        long now = Util.getMillis();
        int y = 0;
        for (Shown shown : visible) {
            Toast toast = shown.toast();
            graphics.pose().pushMatrix();
            graphics.pose().translate(minecraft.getWindow().getGuiScaledWidth() - toast.width(), y);
            toast.extractRenderState(graphics, minecraft.font, now - shown.shownAt());
            graphics.pose().popMatrix();
            y += toast.height();
        }
    }

    private record Shown(Toast toast, long shownAt) {
    }
}
