/*
 * Checks the link button added to the multiplayer screen and the labels drawn on list entries. The
 * button sits in the Back button's row and is inactive until an entry is selected. In a narrow
 * window the whole row shares the width. Entries in a group get a main or member label.
 */
package dev.meldario.serverlink;

import static dev.meldario.serverlink.TestGame.button;
import static dev.meldario.serverlink.TestGame.click;
import static dev.meldario.serverlink.TestGame.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meldario.serverlink.ui.LinkScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultiplayerScreenTest {
    @TempDir
    Path game;

    @Test
    void linkButtonOpensTheEditorForTheSelectedEntry() {
        Minecraft mc = TestGame.start(game, "Main", "a.example", "Other", "b.example");
        JoinMultiplayerScreen menu = TestGame.menu(mc);
        Button link = button(menu, "serverlink.button");
        // Buttons are found by translation key, and the row is every button at Back's height.
        assertTrue(row(menu, button(menu, "gui.back")).contains(link));
        // Nothing is selected yet.
        assertFalse(link.active);

        TestGame.select(menu, "b.example");
        link = button(menu, "serverlink.button");
        assertTrue(link.active);
        click(menu, link);
        // The editor becomes the current screen, titled with the selected entry's name, Other, not
        // the address.
        LinkScreen screen = assertInstanceOf(LinkScreen.class, mc.gui.screen());
        assertTrue(TestGame.texts(screen).contains(I18n.get("serverlink.title", "Other")));
    }

    @Test
    void aNarrowWindowNarrowsTheWholeRow() {
        Minecraft mc = TestGame.start(game);
        JoinMultiplayerScreen menu = TestGame.menu(mc);
        // At the default window size the button is 74 wide.
        assertEquals(74, button(menu, "serverlink.button").getWidth());
        mc.gui.resize(300, 240);
        List<Button> row = row(menu, button(menu, "serverlink.button"));
        assertEquals(5, row.size());
        // At width 300, each of the five buttons gets (300 - 32) / 5 = 53, integer division
        // dropping the 0.6.
        for (Button b : row) assertEquals((300 - 32) / 5, b.getWidth());
    }

    @Test
    void entriesOfAGroupAreLabelled() {
        Minecraft mc = TestGame.start(game, "Main", "a.example", "Member", "b.example", "Other", "c.example");
        // d.example is in the group but not in the server list, and c.example is in no group.
        TestGame.link("a.example", "Main", "b.example", "d.example");
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        TestGame.list(TestGame.menu(mc)).extractRenderState(g, 0, 0, 0);
        // Each entry draws its name and then an empty text. The main gets a label with 2, the
        // member a label naming the main's address, and Other no label.
        assertEquals(List.of("Main", "", I18n.get("serverlink.entry.main", 2),
                "Member", "", I18n.get("serverlink.entry.member", "a.example"), "Other", ""), g.texts());
    }
}
