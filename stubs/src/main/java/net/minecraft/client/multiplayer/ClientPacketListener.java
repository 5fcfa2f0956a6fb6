// Stand-in for Minecraft (served by no registry): the client's side of a connection. No game server is
// rebuilt: login and commands are answered in-process by one fixed world.
package net.minecraft.client.multiplayer;

import fi.dy.masa.litematica.data.DataManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener {
    /** The stand-in server's world seed and description. */
    public static final long SEED = 8_675_309L;
    public static final String MOTD = "A Minecraft Server";
    private static final ResourceKey OVERWORLD = new ResourceKey(new Identifier("minecraft", "overworld"));
    private static final int VIEW_DISTANCE = 2;
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    private final Minecraft minecraft;
    private final Connection connection;
    private final ServerData serverData;

    public ClientPacketListener(Minecraft minecraft, Connection connection, ServerData serverData) {
        this.minecraft = minecraft;
        this.connection = connection;
        this.serverData = serverData;
    }

    /** The server accepted the login: it sends its description, the level and the player. */
    public void handleLogin() {
        if (serverData != null) {
            // Minecraft fills the description from the list's status ping, not at login.
            serverData.motd = MOTD;
            ServerList.saveSingleServer(serverData);
        }
        minecraft.level = new ClientLevel(this, OVERWORLD, SEED, VIEW_DISTANCE);
        minecraft.player = new LocalPlayer(0.5, 64, 0.5);
        updateView();
        // Litematica reads the placements of the world joined.
        DataManager.load();
    }

    /** Only {@code tp @s X Y Z} is known; a coordinate with ~ is relative. */
    public void sendCommand(String command) {
        String[] args = command.trim().split("\\s+");
        LocalPlayer player = minecraft.player;
        if (player == null || args.length != 5 || !args[0].equals("tp") || !args[1].equals("@s")) {
            LOGGER.warn("Unknown command: {}", command);
            return;
        }
        player.x = coordinate(args[2], player.x);
        player.y = coordinate(args[3], player.y);
        player.z = coordinate(args[4], player.z);
        updateView();
    }

    private static double coordinate(String arg, double current) {
        if (!arg.startsWith("~")) return Double.parseDouble(arg);
        return arg.length() == 1 ? current : current + Double.parseDouble(arg.substring(1));
    }

    private void updateView() {
        LocalPlayer player = minecraft.player;
        minecraft.level.getChunkSource().updateViewCenter((int) Math.floor(player.x) >> 4,
                (int) Math.floor(player.z) >> 4);
    }

    public ServerData getServerData() {
        return serverData;
    }

    public Connection getConnection() {
        return connection;
    }
}
