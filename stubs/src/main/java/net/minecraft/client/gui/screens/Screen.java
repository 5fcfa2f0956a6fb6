// Stand-in for Minecraft (served by no registry): init runs on open and on resize with the size, the font
// and the game set; mouse input goes to the widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    protected void init() {
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener c : children) {
            if (c instanceof Renderable r) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Unlike Minecraft, the widget that takes a click is not made the focused one and no drag
     * begins.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener c : List.copyOf(children)) {
            if (c.mouseClicked(event, doubleClick)) return true;
        }
        return false;
    }

    /**
     * Minecraft offers a scroll only to the widget under the mouse, but here each widget gets it
     * in turn.
     */
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        for (GuiEventListener c : children) {
            if (c.mouseScrolled(x, y, scrollX, scrollY)) return true;
        }
        return false;
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }
}
