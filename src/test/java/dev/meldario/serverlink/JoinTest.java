/*
 * Drives joins through the multiplayer screen and checks how a linked group changes the joined
 * entry. A member's join reports the main's name and address while the socket still goes to the
 * member. An address in no group comes back as the very object joined. Bobby's chunk lookup and
 * the map's folder list reach into another member's cache. Each test starts the game in its own
 * temporary folder and links groups through TestGame.
 */
package dev.meldario.serverlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.voxymap.client.bobby.BobbySource;
import com.voxymap.client.bobby.WorldKey;

import de.johni0702.minecraft.bobby.ext.ClientChunkCacheExt;


import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinTest {
    @TempDir
    Path game;

    /**
     * Loads a new list each call, so the result reflects what has been saved since start wrote
     * servers.dat.
     */
    static ServerData entry(Minecraft mc, int index) {
        ServerList list = new ServerList(mc);
        list.load();
        return list.get(index);
    }

    @Test
    void joiningAMemberJoinsAsTheMain() {
        Minecraft mc = TestGame.start(game, "Main", "main.example:25577", "Second", "second.example:25577");
        TestGame.link("main.example:25577", "Main", "second.example:25577");
        // Entry 1 is Second, a member of the group whose main is main.example:25577.
        TestGame.menu(mc).join(entry(mc, 1));

        // The game reports the main's entry, with address main.example:25577 and name Main, while
        // the socket below still points at second.example.
        ServerData current = mc.getCurrentServer();
        assertEquals("main.example:25577", current.ip);
        assertEquals("Main", current.name);
        InetSocketAddress remote = (InetSocketAddress) mc.getConnection().getConnection().getRemoteAddress();
        assertEquals("second.example", remote.getHostString());
        // In the saved list, the member's own entry keeps its name and address and receives the
        // server's MOTD from the join, while the main's entry is left with an empty MOTD.
        ServerData second = entry(mc, 1);
        assertEquals("Second", second.name);
        assertEquals("second.example:25577", second.ip);
        assertEquals(ClientPacketListener.MOTD, second.motd);
        assertEquals("", entry(mc, 0).motd);
    }

    @Test
    void joiningAnAddressInNoGroupChangesNothing() {
        // other.example is the only entry and is not in the linked group.
        Minecraft mc = TestGame.start(game, "Other", "other.example");
        TestGame.link("main.example", "Main", "second.example");
        ServerData other = entry(mc, 0);
        TestGame.menu(mc).join(other);
        // The same object comes back from getCurrentServer, so joining an unlinked address makes
        // no alias copy.
        assertSame(other, mc.getCurrentServer());
        assertFalse(LinkStore.isAlias(mc.getCurrentServer()));
    }

    @Test
    void bobbyAndTheMapAlsoReadTheOtherMembersCaches() throws Exception {
        // Entry 0 is the main and entry 1 the member, in the order the pairs are given.
        Minecraft mc = TestGame.start(game, "Main", "main.example", "Second", "second.example");
        // a visit before linking leaves the chunks around spawn in the second address's cache
        TestGame.menu(mc).join(entry(mc, 1));
        mc.disconnect(new TitleScreen(), false);
        // The link comes after the visit, so the chunks exist only under second.example when the
        // main is joined.
        TestGame.link("main.example", "Main", "second.example");

        TestGame.menu(mc).join(entry(mc, 0));
        // Chunk (1, -1) was only ever kept while joined to second.example, so reading it while
        // joined as main.example shows Bobby's lookup reaches that cache.
        CompoundTag chunk = ((ClientChunkCacheExt) mc.level.getChunkSource()).bobby_getFakeChunkManager()
                .loadTagForDiagnostics(1, -1).get().orElseThrow();
        assertEquals(1, chunk.getInt("xPos"));
        assertEquals(-1, chunk.getInt("zPos"));
        // The current server reports main.example, yet the folder list the map gets is only the
        // second address's overworld folder under the world's seed.
        List<Path> dirs = BobbySource.locate(game, WorldKey.of(mc, mc.level)).dirs();
        assertEquals(List.of(game.resolve(".bobby/second.example/" + ClientPacketListener.SEED
                + "/minecraft/overworld")), dirs);
    }
}
