// Stand-in for Minecraft (served by no registry): a screen's footer, centred in its bottom 64 pixels.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * Unlike Minecraft's layout, it has no header or contents area, only a footer.
 */
public class HeaderAndFooterLayout {
    private static final int FOOTER_HEIGHT = 64;

    private final Screen screen;
    private final List<LayoutElement> footer = new ArrayList<>();

    public HeaderAndFooterLayout(Screen screen) {
        this.screen = screen;
    }

    public <T extends LayoutElement> T addToFooter(T element) {
        footer.add(element);
        return element;
    }

    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        footer.forEach(e -> e.visitWidgets(visitor));
    }

    public void arrangeElements() {
        for (LayoutElement e : footer) {
            e.setPosition((screen.width - e.getWidth()) / 2,
                    screen.height - FOOTER_HEIGHT + (FOOTER_HEIGHT - e.getHeight()) / 2);
        }
    }
}
