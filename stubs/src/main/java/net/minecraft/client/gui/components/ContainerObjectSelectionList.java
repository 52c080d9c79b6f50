// Stand-in for the game's scrolling list of rows that hold widgets: lays rows out, scrolls, hands input to the row under the pointer.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected boolean centerListVertically = true;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private GuiEventListener focusedEntry;
    private boolean dragging;

    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return entries;
    }

    protected void clearEntries() {
        entries.clear();
        focusedEntry = null;
        setScrollAmount(0.0);
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        repositionEntries();
        return entries.size() - 1;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    protected int scrollBarX() {
        return getX() + width / 2 + getRowWidth() / 2 + 6;
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    /** Clamped to the scroll range; rows move with it. */
    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0.0, Math.min(maxScrollAmount(), amount));
        repositionEntries();
    }

    private int contentHeight() {
        return entries.size() * itemHeight + 4;
    }

    private int maxScrollAmount() {
        return Math.max(0, contentHeight() - height);
    }

    private int rowTop(int index) {
        int top = centerListVertically && contentHeight() < height
                ? getY() + (height - contentHeight()) / 2
                : getY() + 4;
        return top - (int) scrollAmount + index * itemHeight;
    }

    private void repositionEntries() {
        for (int i = 0; i < entries.size(); i++) {
            E entry = entries.get(i);
            entry.x = getRowLeft();
            entry.y = rowTop(i);
            entry.width = getRowWidth() - 4;
            entry.height = itemHeight - 4;
        }
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return null;
        }
        for (E entry : entries) {
            if (entry.isMouseOver(mouseX, mouseY)) {
                return entry;
            }
        }
        return null;
    }

    /** Draws the rows that show inside the list box, clipped to it. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // This stub draws no scrollbar and no list background; the game draws a scrollbar whenever
        // the rows are taller than the box.
        repositionEntries();
        E hovered = entryAt(mouseX, mouseY);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (E entry : entries) {
            if (entry.y + entry.height > getY() && entry.y < getY() + height) {
                entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        E entry = entryAt(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            setDragging(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return ContainerEventHandler.super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return ContainerEventHandler.super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return ContainerEventHandler.super.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return ContainerEventHandler.super.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return ContainerEventHandler.super.charTyped(event);
    }

    @Override
    public GuiEventListener getFocused() {
        return focusedEntry;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        if (focusedEntry != null && focusedEntry != listener) {
            focusedEntry.setFocused(false);
        }
        focusedEntry = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /** A row: a box placed by the list, holding widgets that get the input aimed at the row. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractContainerEventHandler {
        int x;
        int y;
        int width;
        int height;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                            float partialTick);

        public abstract List<? extends NarratableEntry> narratables();

        public int getY() {
            return y;
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }
    }
}
