/*
 * Checks LinkStore's loading and group rules. A hand-edited serverlink.json keeps only usable
 * groups, with addresses normalized. Putting a group takes its addresses away from other groups.
 * The folder list for an address covers the linked addresses but not the main.
 */
package dev.meldario.serverlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinkStoreTest {
    @TempDir
    Path config;

    @Test
    void loadToleratesAHandEditedFile() throws Exception {
        // Groups with no main or null members are dropped. Member spellings that differ only by
        // case, the port 25565 or a trailing dot collapse into one. solo is left with only its
        // main after normalizing, so it does not survive.
        Files.writeString(config.resolve("serverlink.json"), """
                [null, {"members": ["a"]}, {"main": "x", "members": null},
                 {"main": "Play.Example:25565", "members": ["Alt.Example", "alt.example:25565", "alt.example.", null]},
                 {"main": "solo", "members": ["SOLO:25565"]}]
                """);
        LinkStore.load(config);
        assertEquals(1, LinkStore.groups().size());
        LinkStore.Group g = LinkStore.groups().get(0);
        assertEquals(List.of("play.example", "alt.example"), g.members);
        // With no name in the file, mainName is the main's text as written, port and case
        // included.
        assertEquals("Play.Example:25565", g.mainName);
        assertNull(LinkStore.groupOf("solo"));
    }

    @Test
    void putTakesMembersFromOtherGroups() throws Exception {
        // No file exists yet, so this starts with no groups.
        LinkStore.load(config);
        TestGame.link("a", "A", "b", "c");
        TestGame.link("d", "D", "e", "f");
        // x takes c from the first group, leaving it a and b.
        TestGame.link("x", "X", "c");
        // y takes d, which was the second group's main.
        TestGame.link("y", "Y", "d");
        assertEquals(List.of("a", "b"), LinkStore.groupOf("a").members);
        assertEquals("x", LinkStore.groupOf("c").main);
        // the group that lost its main is gone, with its other member
        assertEquals("y", LinkStore.groupOf("d").main);
        assertNull(LinkStore.groupOf("e"));
        // Reloading from disk shows the changes were saved: the groups of a, x and y remain.
        LinkStore.load(config);
        assertEquals(3, LinkStore.groups().size());
    }

    @Test
    void otherFoldersGivesBothSpellingsButNeverTheMain() {
        LinkStore.load(config);
        TestGame.link("a.example", "A", "b.example:25565", "c.example:25566");
        // Asked in any case, the list gives each non-main member normalized and as a folder name
        // with : as _. b.example:25565 yields both b.example and b.example_25565. c.example:25566
        // keeps its port, so both spellings are the same folder and it appears once.
        assertEquals(List.of("b.example", "b.example_25565", "c.example_25566"), LinkStore.otherFolders("B.example"));
        assertEquals(List.of(), LinkStore.otherFolders("unlinked.example"));
    }
}
