/*
 * Lets tests act as a player on a game kept in a given folder. start writes name and address pairs
 * to servers.dat, and link stores a group through LinkStore. The remaining helpers open the
 * multiplayer screen, find its server list and buttons among the screen's children, and click just
 * inside a widget or entry. Lookups scan only a screen's direct children, so they find only what
 * that screen holds itself.
 */
package dev.meldario.serverlink;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.contents.TranslatableContents;

/** The stand-in game as a player meets it: a server list, the multiplayer screen, clicks. */
public final class TestGame {
    private TestGame() {
    }

    /** Starts the game in dir with these entries ("name", "address", ...) in servers.dat. */
    public static Minecraft start(Path dir, String... entries) {
        // Entries must come in pairs; an odd count reads past the end of the array and throws.
        Minecraft mc = new Minecraft(dir.toFile());
        ServerList list = new ServerList(mc);
        for (int i = 0; i < entries.length; i += 2) {
            list.add(new ServerData(entries[i], entries[i + 1], ServerData.Type.OTHER), false);
        }
        // The new list is not loaded first, so saving writes just these pairs, in the order given,
        // as OTHER entries.
        list.save();
        return mc;
    }

    /**
     * The main's normalized address goes first, then each other address normalized, and the group
     * is passed to put together with the main's current group, or null when it has none.
     */
    public static void link(String main, String mainName, String... others) {
        LinkStore.Group g = new LinkStore.Group();
        g.main = main;
        g.mainName = mainName;
        g.members.add(LinkStore.normalize(main));
        for (String o : others) g.members.add(LinkStore.normalize(o));
        LinkStore.put(g, LinkStore.groupOf(main));
    }

    public static JoinMultiplayerScreen menu(Minecraft mc) {
        // A new screen over a title screen each call; the returned object is the one the other
        // helpers search.
        JoinMultiplayerScreen menu = new JoinMultiplayerScreen(new TitleScreen());
        mc.gui.setScreen(menu);
        return menu;
    }

    public static ServerSelectionList list(Screen screen) {
        for (GuiEventListener c : screen.children()) {
            if (c instanceof ServerSelectionList l) return l;
        }
        // Fails the test rather than returning null.
        throw new AssertionError("no server list");
    }

    /** Clicks the entry with this address, as drawn. */
    public static void select(JoinMultiplayerScreen menu, String ip) {
        // The menu is drawn before positions are read, so the click lands where the entry was last
        // drawn.
        menu.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0);
        for (ServerSelectionList.Entry e : list(menu).children()) {
            // Every entry is cast to an online server entry, and the match is on the exact ip
            // text, with no normalizing.
            if (((ServerSelectionList.OnlineServerEntry) e).getServerData().ip.equals(ip)) {
                click(menu, e.getContentX() + 1, e.getContentY() + 1);
                return;
            }
        }
        throw new AssertionError("no entry " + ip);
    }

    /**
     * Only buttons whose label is a translatable text match, compared by key. The result is null,
     * not a failure, when none matches.
     */
    public static Button button(Screen screen, String key) {
        for (GuiEventListener c : screen.children()) {
            if (c instanceof Button b && b.getMessage().getContents() instanceof TranslatableContents t
                    && t.getKey().equals(key)) return b;
        }
        return null;
    }

    public static List<Button> row(Screen screen, AbstractWidget inRow) {
        List<Button> row = new ArrayList<>();
        for (GuiEventListener c : screen.children()) {
            // Any button at the same y counts, the given widget included when it is one.
            if (c instanceof Button b && b.getY() == inRow.getY()) row.add(b);
        }
        return row;
    }

    public static void click(Screen screen, double x, double y) {
        // Mouse button 0, not marked as a double click.
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    public static void click(Screen screen, AbstractWidget widget) {
        // One pixel inside the widget's top-left corner, so the click falls within its bounds.
        click(screen, widget.getX() + 1, widget.getY() + 1);
    }

    public static List<String> texts(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // One render of the screen, and every text it drew, as collected.
        screen.extractRenderState(g, 0, 0, 0);
        return g.texts();
    }
}
