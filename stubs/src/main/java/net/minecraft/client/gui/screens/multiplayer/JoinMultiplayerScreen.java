// Stand-in for Minecraft (served by no registry): the multiplayer screen, its list read from servers.dat.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.HeaderAndFooterLayout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    protected ServerSelectionList serverSelectionList;
    private final Screen lastScreen;
    private ServerList servers;
    private Button selectButton;

    public JoinMultiplayerScreen(Screen lastScreen) {
        super(Component.translatable("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // Minecraft loads the list on the first init only, but here every init, a resize included,
        // reloads servers.dat.
        servers = new ServerList(minecraft);
        servers.load();
        serverSelectionList = addRenderableWidget(new ServerSelectionList(this, width, height - 96, 32, 36));
        serverSelectionList.updateOnlineServers(servers);

        HeaderAndFooterLayout layout = new HeaderAndFooterLayout(this);
        LinearLayout footer = layout.addToFooter(LinearLayout.vertical().spacing(4));
        LinearLayout top = footer.addChild(LinearLayout.horizontal().spacing(4));
        LinearLayout bottom = footer.addChild(LinearLayout.horizontal().spacing(4));
        // Minecraft's top row also holds the direct-connect and add-server buttons.
        selectButton = top.addChild(Button.builder(Component.translatable("selectServer.select"), b -> {
            if (serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry e) {
                join(e.getServerData());
            }
        }).width(100).build());
        // Editing and deleting entries are not part of the stand-in; the row keeps its four buttons.
        bottom.addChild(Button.builder(Component.translatable("selectServer.edit"), b -> {}).width(74).build());
        bottom.addChild(Button.builder(Component.translatable("selectServer.delete"), b -> {}).width(74).build());
        bottom.addChild(Button.builder(Component.translatable("selectServer.refresh"),
                b -> minecraft.gui.setScreen(new JoinMultiplayerScreen(lastScreen))).width(74).build());
        bottom.addChild(Button.builder(Component.translatable("gui.back"), b -> onClose()).width(74).build());
        layout.visitWidgets(this::addRenderableWidget);
        layout.arrangeElements();
        onSelectedChange();
    }

    public void onSelectedChange() {
        // Only the select button follows the selection here, while Minecraft's screen also toggles
        // edit and delete.
        selectButton.active = serverSelectionList.getSelected() != null;
    }

    public ServerList getServers() {
        return servers;
    }

    public void join(ServerData data) {
        ConnectScreen.startConnecting(this, minecraft, ServerAddress.parseString(data.ip), data, false);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(lastScreen);
    }
}
