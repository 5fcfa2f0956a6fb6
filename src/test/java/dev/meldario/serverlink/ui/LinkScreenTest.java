/*
 * Drives the link editor as a player would. open selects an entry in the multiplayer screen and
 * presses the link button. The tests then click rows, type an address or press Done or Unlink, and
 * read LinkStore, servers.dat and config files back. Rows are hit by pixel, from the editor's
 * private listTop read by reflection and a row height of 22.
 */
package dev.meldario.serverlink.ui;

import static dev.meldario.serverlink.TestGame.button;
import static dev.meldario.serverlink.TestGame.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import dev.meldario.serverlink.LinkStore;
import dev.meldario.serverlink.TestGame;
import dev.meldario.serverlink.merge.LitematicaMerge;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkScreenTest {
    /** Within the list at the default window size: the checkbox, and the main column. */
    static final int BOX_X = 20;
    static final int MAIN_X = 410;

    @TempDir
    Path game;
    Minecraft mc;
    /**
     * Set by open and kept so a test can check the editor went back to this menu.
     */
    JoinMultiplayerScreen menu;

    /**
     * The cast fails if the link button opened anything but the editor.
     */
    LinkScreen open(String ip, String... entries) {
        mc = TestGame.start(game, entries);
        menu = TestGame.menu(mc);
        TestGame.select(menu, ip);
        click(menu, button(menu, "serverlink.button"));
        return (LinkScreen) mc.gui.screen();
    }

    static void clickRow(LinkScreen screen, int row, int x) throws Exception {
        Field top = LinkScreen.class.getDeclaredField("listTop");
        top.setAccessible(true);
        // A row is clicked at its vertical middle, listTop + row * 22 + 11; for row 2 that is
        // listTop + 55. The 22 must match the editor's row height.
        click(screen, x, top.getInt(screen) + row * 22 + 11);
    }

    @Test
    void clicksToggleMembersAndMoveTheMain() throws Exception {
        // Rows follow the list order: 0 is A, 1 is B, 2 is C.
        LinkScreen screen = open("a.example", "A", "a.example", "B", "b.example", "C", "c.example");
        clickRow(screen, 1, BOX_X);
        clickRow(screen, 2, MAIN_X);
        clickRow(screen, 1, BOX_X);
        // B is added and then removed, and C is made main. The last click falls on the new main's
        // own checkbox, yet c.example stays in the group.
        clickRow(screen, 2, BOX_X);
        click(screen, button(screen, "serverlink.done"));
        LinkStore.Group g = LinkStore.groupOf("c.example");
        assertEquals("c.example", g.main);
        assertEquals("C", g.mainName);
        // The main comes first, then a.example.
        assertEquals(List.of("c.example", "a.example"), g.members);
        // Done goes back to the multiplayer screen.
        assertSame(menu, mc.gui.screen());
    }

    @Test
    void addPutsTheAddressIntoTheListAndTheGroup() {
        LinkScreen screen = open("a.example", "A", "a.example");
        EditBox address = null;
        for (GuiEventListener c : screen.children()) {
            if (c instanceof EditBox e) address = e;
        }
        // Blank input is tried first. As the list ends with two entries, it added nothing.
        address.setValue("   ");
        click(screen, button(screen, "serverlink.add"));
        // Surrounding spaces are trimmed from the stored address.
        address.setValue(" new.example ");
        click(screen, button(screen, "serverlink.add"));
        ServerList list = new ServerList(mc);
        list.load();
        assertEquals(2, list.size());
        // The new entry's name joins entry A's name and the address with a middle dot.
        assertEquals("A · new.example", list.get(1).name);
        assertEquals("new.example", list.get(1).ip);

        click(screen, button(screen, "serverlink.done"));
        // After Done, the group holds the new address after a.example.
        assertEquals(List.of("a.example", "new.example"), LinkStore.groupOf("a.example").members);
    }

    @Test
    void doneStoresTheGroupMainFirstAndMergesLitematica() throws Exception {
        LinkScreen screen = open("b.example", "A", "a.example", "B", "b.example");
        Path lite = Files.createDirectories(game.resolve("config/litematica"));
        // The file is written after the editor opened and holds the member's only placement.
        Files.writeString(lite.resolve("litematica_b.example_dim_minecraft_overworld.json"),
                "{\"placements\":{\"placements\":[{\"schematic\":\"s\",\"origin\":[1,2,3]}]}}");
        // Row 0 is A, so a.example becomes main although b.example was the entry selected.
        clickRow(screen, 0, MAIN_X);
        click(screen, button(screen, "serverlink.done"));

        JsonArray saved = JsonParser.parseString(Files.readString(game.resolve("config/serverlink.json")))
                .getAsJsonArray();
        assertEquals("a.example", saved.get(0).getAsJsonObject().get("main").getAsString());
        // The saved members list the main first.
        assertEquals("[\"a.example\",\"b.example\"]", saved.get(0).getAsJsonObject().get("members").toString());
        // The member's placement now sits in a file under the main's address.
        assertEquals(1, LitematicaMerge.count(lite.resolve("litematica_a.example_dim_minecraft_overworld.json")));
    }

    @Test
    void unlinkRemovesTheGroup() {
        Minecraft started = TestGame.start(game, "A", "a.example", "B", "b.example");
        // Here the group exists before the editor opens, and open is not used.
        TestGame.link("a.example", "A", "b.example");
        menu = TestGame.menu(started);
        TestGame.select(menu, "b.example");
        click(menu, button(menu, "serverlink.button"));
        // Unlink is pressed with no other change, and the group goes whole, not just the selected
        // member.
        click(started.gui.screen(), button(started.gui.screen(), "serverlink.unlink"));
        assertNull(LinkStore.groupOf("b.example"));
        assertSame(menu, started.gui.screen());
    }
}
