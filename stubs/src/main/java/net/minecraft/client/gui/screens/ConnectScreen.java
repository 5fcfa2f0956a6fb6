// Stand-in for Minecraft (served by no registry): where every join passes, from the list, LAN or Realms.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public class ConnectScreen {
    private ConnectScreen() {
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay) {
        // Connects at once; Minecraft shows this screen while connecting.
        minecraft.connect(address, data);
    }
}
