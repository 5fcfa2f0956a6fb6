// Stand-in for Minecraft (served by no registry): places its children in a row or a column.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

import net.minecraft.client.gui.components.AbstractWidget;

public class LinearLayout implements LayoutElement {
    private final boolean horizontal;
    private final List<LayoutElement> children = new ArrayList<>();
    private int spacing;

    private LinearLayout(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public static LinearLayout horizontal() {
        return new LinearLayout(true);
    }

    public static LinearLayout vertical() {
        return new LinearLayout(false);
    }

    public LinearLayout spacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public <T extends LayoutElement> T addChild(T child) {
        children.add(child);
        return child;
    }

    public void visitChildren(Consumer<LayoutElement> visitor) {
        children.forEach(visitor);
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        children.forEach(c -> c.visitWidgets(visitor));
    }

    @Override
    public int getWidth() {
        return horizontal ? length(LayoutElement::getWidth) : across(LayoutElement::getWidth);
    }

    @Override
    public int getHeight() {
        return horizontal ? across(LayoutElement::getHeight) : length(LayoutElement::getHeight);
    }

    private int length(ToIntFunction<LayoutElement> size) {
        return children.stream().mapToInt(size).sum() + spacing * Math.max(0, children.size() - 1);
    }

    private int across(ToIntFunction<LayoutElement> size) {
        return children.stream().mapToInt(size).max().orElse(0);
    }

    /** A column centres each child across its width. */
    @Override
    public void setPosition(int x, int y) {
        int width = getWidth();
        for (LayoutElement c : children) {
            if (horizontal) {
                c.setPosition(x, y);
                x += c.getWidth() + spacing;
            } else {
                // Minecraft's linear layout aligns a child to the left unless its cell settings
                // centre it, but this stub centres every child of a column.
                c.setPosition(x + (width - c.getWidth()) / 2, y);
                y += c.getHeight() + spacing;
            }
        }
    }
}
