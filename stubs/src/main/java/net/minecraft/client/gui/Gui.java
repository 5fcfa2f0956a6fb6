// Stand-in for Minecraft (served by no registry): holds the open screen and the window's size in GUI pixels.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

public class Gui {
    private final Minecraft minecraft;
    private Screen screen;
    private int width = 427;
    private int height = 240;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public Overlay overlay() {
        return null;
    }

    public void setScreen(Screen screen) {
        // Out of a world, closing a screen goes back to the title screen.
        if (screen == null && minecraft.level == null) screen = new TitleScreen();
        // Minecraft tells the replaced screen it is removed; this stub does not.
        this.screen = screen;
        if (screen != null) screen.init(minecraft, width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.resize(width, height);
    }
}
