// Stand-in for Minecraft (served by no registry): the entries of the server list; selecting one tells the screen.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

public class ServerSelectionList extends AbstractSelectionList<ServerSelectionList.Entry> {
    private final JoinMultiplayerScreen screen;

    public ServerSelectionList(JoinMultiplayerScreen screen, int width, int height, int y, int itemHeight) {
        super(width, height, y, itemHeight);
        this.screen = screen;
    }

    public void updateOnlineServers(ServerList servers) {
        List<Entry> entries = new ArrayList<>();
        // Unlike Minecraft, no LAN header or LAN servers follow the saved entries.
        for (int i = 0; i < servers.size(); i++) entries.add(new OnlineServerEntry(servers.get(i)));
        replaceEntries(entries);
    }

    @Override
    public void setSelected(Entry entry) {
        super.setSelected(entry);
        screen.onSelectedChange();
    }

    public abstract static class Entry extends AbstractSelectionList.Entry<Entry> {
    }

    /** Shows the entry's name and the description its server last sent. */
    public static class OnlineServerEntry extends Entry {
        private final ServerData serverData;

        public OnlineServerEntry(ServerData serverData) {
            this.serverData = serverData;
        }

        public ServerData getServerData() {
            return serverData;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                float partialTick) {
            Font font = Minecraft.getInstance().font;
            graphics.text(font, serverData.name, getContentX() + 35, getContentY() + 1, 0xFFFFFFFF, false);
            // The description is drawn as one unwrapped line here, while Minecraft wraps it to at
            // most two lines and also draws the icon and ping.
            graphics.text(font, serverData.motd, getContentX() + 35, getContentY() + 12, 0xFF808080, false);
        }
    }
}
