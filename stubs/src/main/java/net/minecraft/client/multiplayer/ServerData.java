// Stand-in for Minecraft (served by no registry): one entry of the server list.
package net.minecraft.client.multiplayer;

import net.minecraft.nbt.CompoundTag;

public class ServerData {
    public String name;
    public String ip;
    /** The description the server sent when last joined. */
    public String motd = "";
    private Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public boolean isRealm() {
        return type == Type.REALM;
    }

    public boolean isLan() {
        return type == Type.LAN;
    }

    /** What servers.dat keeps of the entry. */
    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        tag.putString("ip", ip);
        // Minecraft does not keep the description in servers.dat.
        tag.putString("motd", motd);
        return tag;
    }

    public static ServerData read(CompoundTag tag) {
        ServerData data = new ServerData(tag.getString("name"), tag.getString("ip"), Type.OTHER);
        data.motd = tag.getString("motd");
        return data;
    }

    public void copyFrom(ServerData other) {
        name = other.name;
        ip = other.ip;
        motd = other.motd;
        type = other.type;
    }

    public enum Type {
        LAN,
        REALM,
        OTHER
    }
}
