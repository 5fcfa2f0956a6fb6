// Stand-in for Minecraft (served by no registry): the server list, kept in servers.dat in the game folder.
package net.minecraft.client.multiplayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerList {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    private final Path file;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        file = minecraft.gameDirectory.toPath().resolve("servers.dat");
    }

    public void load() {
        servers.clear();
        if (!Files.isRegularFile(file)) return;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            for (int n = in.readInt(); n > 0; n--) servers.add(ServerData.read(CompoundTag.read(in)));
        } catch (IOException e) {
            LOGGER.error("Couldn't load server list", e);
        }
    }

    public void save() {
        // Writes the file in place; Minecraft writes a temporary file first and then replaces
        // servers.dat.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            out.writeInt(servers.size());
            for (ServerData data : servers) data.write().write(out);
        } catch (IOException e) {
            LOGGER.error("Couldn't save server list", e);
        }
    }

    public ServerData get(int index) {
        return servers.get(index);
    }

    public int size() {
        return servers.size();
    }

    /** Hidden entries are not part of the stand-in: every entry is listed. */
    public void add(ServerData data, boolean hidden) {
        servers.add(data);
    }

    /** Writes the entry over the list entry with the same name and address. */
    public static void saveSingleServer(ServerData data) {
        ServerList list = new ServerList(Minecraft.getInstance());
        list.load();
        for (int i = 0; i < list.size(); i++) {
            ServerData old = list.get(i);
            if (old.name.equals(data.name) && old.ip.equals(data.ip)) list.servers.set(i, data);
        }
        list.save();
    }
}
