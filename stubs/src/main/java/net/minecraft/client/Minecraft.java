// Stand-in for Minecraft (served by no registry): the client. It has no renderer, and no game server is
// rebuilt: a join is answered in-process (ClientPacketListener).
package net.minecraft.client;

import fi.dy.masa.litematica.data.DataManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.Connection;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public ClientLevel level;
    public LocalPlayer player;
    private ClientPacketListener connection;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        // Fabric Loader calls the client entrypoints here.
        FabricLoaderImpl.INSTANCE.startClient(gameDirectory.toPath());
        gui.setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Ticks 20 times a second until stop(). */
    public void run() throws InterruptedException {
        while (running) {
            long next = System.nanoTime() + 50_000_000L;
            tick();
            TimeUnit.NANOSECONDS.sleep(next - System.nanoTime());
        }
    }

    /** One tick: a frame of the screen, then the END_CLIENT_TICK listeners. */
    public void tick() {
        Screen screen = gui.screen();
        // Minecraft draws frames apart from ticks; this stub draws one per tick, mouse at 0, 0.
        if (screen != null) screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void stop() {
        running = false;
    }

    /** Connects to the address; logging in creates the level and the player. */
    public void connect(ServerAddress address, ServerData data) {
        connection = new ClientPacketListener(this,
                new Connection(InetSocketAddress.createUnresolved(address.host(), address.port())), data);
        connection.handleLogin();
        gui.setScreen(null);
    }

    public void disconnect(Screen next, boolean keepResourcePacks) {
        if (level != null) {
            level.getChunkSource().dropAll();
            // Litematica saves the placements of the world it leaves.
            DataManager.save();
        }
        level = null;
        player = null;
        connection = null;
        gui.setScreen(next);
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return connection == null ? null : connection.getServerData();
    }

    public IntegratedServer getSingleplayerServer() {
        // Minecraft gives the integrated server while a singleplayer world is open; this stub
        // always gives null.
        return null;
    }
}
