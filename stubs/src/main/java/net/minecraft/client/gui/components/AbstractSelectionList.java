// Stand-in for Minecraft (served by no registry): a list of entries, one row each, that a click selects.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Each row sits itemHeight below the last, and a click anywhere in a row selects it; unlike
 * Minecraft's list, this one never scrolls.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    /**
     * Every list gets this width, where Minecraft's lists take theirs from an overridable
     * getRowWidth.
     */
    private static final int ROW_WIDTH = 305;

    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    protected AbstractSelectionList(int width, int height, int y, int itemHeight) {
        super(0, y, width, height, null);
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    protected void replaceEntries(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        selected = null;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    /** Rows are itemHeight apart from 4 pixels below the top, centred, with 4 pixels between them. */
    private void placeEntries() {
        for (int i = 0; i < children.size(); i++) {
            Entry<E> e = children.get(i);
            e.contentX = getX() + (getWidth() - ROW_WIDTH) / 2;
            e.contentY = getY() + 4 + i * itemHeight;
            e.contentWidth = ROW_WIDTH;
        }
    }

    private boolean inRow(Entry<E> e, double x, double y) {
        return x >= e.contentX && x < e.getContentRight() && y >= e.contentY && y < e.contentY + itemHeight;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        placeEntries();
        for (E e : children) e.extractContent(graphics, mouseX, mouseY, inRow(e, mouseX, mouseY), partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.y() < getY() || event.y() >= getY() + getHeight()) return false;
        placeEntries();
        for (E e : children) {
            if (inRow(e, event.x(), event.y())) {
                setSelected(e);
                return true;
            }
        }
        return false;
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int contentX;
        private int contentY;
        private int contentWidth;

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentRight() {
            return contentX + contentWidth;
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                float partialTick);
    }
}
