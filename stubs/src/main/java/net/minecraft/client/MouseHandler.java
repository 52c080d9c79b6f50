// Stand-in for the game's mouse handler: where button presses, drags and the wheel enter the open screen.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    /** Two presses of the same button closer than this count as a double click. */
    private static final long DOUBLE_CLICK_MS = 250L;

    private final Minecraft minecraft;
    private double lastX;
    private double lastY;
    private int lastButton = -1;
    private long lastClickAt;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void press(MouseButtonEvent event) {
        // Wall-clock time; the game uses a monotonic clock.
        long now = System.currentTimeMillis();
        boolean doubleClick = event.button() == lastButton && now - lastClickAt < DOUBLE_CLICK_MS;
        lastButton = event.button();
        lastClickAt = now;
        lastX = event.x();
        lastY = event.y();
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(event, doubleClick);
        }
    }

    public void release(MouseButtonEvent event) {
        lastX = event.x();
        lastY = event.y();
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(event);
        }
    }

    /** The pointer moving to the event's position with its button held; the drag is the distance from the last position. */
    public void drag(MouseButtonEvent event) {
        double dragX = event.x() - lastX;
        double dragY = event.y() - lastY;
        lastX = event.x();
        lastY = event.y();
        if (minecraft.screen != null) {
            minecraft.screen.mouseDragged(event, dragX, dragY);
        }
    }

    /**
     * Passed on unscaled; the game applies wheel sensitivity first.
     */
    public void scroll(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
    }
}
