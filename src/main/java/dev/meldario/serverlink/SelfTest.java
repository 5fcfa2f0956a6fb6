/*
 * Runs an end-to-end test against a live server, driven one client tick at a time after start
 * registers the tick handler. Each tick bumps a counter and runs the branch for the current stage;
 * next() moves on and zeroes the counters, so each stage's waits count from its own start. The
 * stages prepare files, walk the server list and link screen, join, check what mods see and write,
 * seed a cache for the second address, and rejoin. State is shared through statics: the log, the
 * failures, the reused list screen, and the probe chunk and folder hash that later stages read
 * back. Any failed precondition or thrown error goes to finish, which writes the report and stops
 * the client.
 */
package dev.meldario.serverlink;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.voxymap.client.bobby.BobbySource;
import com.voxymap.client.bobby.WorldKey;

import de.johni0702.minecraft.bobby.ext.ClientChunkCacheExt;

import dev.meldario.serverlink.ui.LinkScreen;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Сквозная проверка на живом сервере: главное меню, список серверов,
 * окно связки, кнопка «Готово», вход на сервер, подмена адреса у модов,
 * кэш Bobby и Litematica. Отчёт пишется в serverlink-selftest.txt в папке игры.
 */
final class SelfTest {

    /**
     * Both addresses reach the same host and port in different spellings. Paths below spell each
     * one with an underscore in place of the colon.
     */
    static final String MAIN = "127.0.0.1:25577";
    static final String SECOND = "localhost:25577";

    /**
     * out keeps every logged line, in order, for the report file. fails keeps only the
     * descriptions of failed checks, and its size becomes the final summary.
     */
    private static final List<String> out = new ArrayList<>();
    private static final List<String> fails = new ArrayList<>();
    /**
     * stage picks the switch branch. ticks counts ticks since that stage began. joined holds the
     * ticks value when the player first appeared in a join stage, where 0 means not yet.
     */
    private static int stage, ticks, joined;
    /**
     * The list screen is built in stage 0 and rebuilt in stage 7. It is the parent passed to
     * LinkScreen and the identity that stage 9 compares against.
     */
    private static JoinMultiplayerScreen menu;

    private SelfTest() {}

    /**
     * Registering the handler is all the setup there is. A second call would register it twice and
     * advance every stage twice per tick.
     */
    static void start() {
        ClientTickEvents.END_CLIENT_TICK.register(SelfTest::tick);
    }

    private static void log(String s) {
        out.add(s);
        ServerLink.LOGGER.info("[selftest] {}", s);
    }

    /**
     * The fixed-width "OK   " and "FAIL " prefixes keep report lines aligned. A failure never
     * stops the run by itself.
     */
    private static void check(boolean ok, String what) {
        log((ok ? "OK   " : "FAIL ") + what);
        if (!ok) fails.add(what);
    }

    /**
     * The completion callback is ignored, so a failed screenshot goes unnoticed.
     */
    private static void shot(Minecraft mc, String name) {
        Screenshot.grab(mc.gameDirectory, name + ".png",
                mc.gameRenderer.mainRenderTarget(), 1, c -> {});
    }

    /**
     * Every stage sits inside one try block, so any Throwable becomes a failed check plus finish,
     * and the run cannot hang on a crash.
     */
    private static void tick(Minecraft mc) {
        ticks++;
        try {
            switch (stage) {
                case 0 -> {
                    // Если спустя 200 тиков вне мира открыто не главное меню,
                    // возвращаем его вручную.
                    if (ticks > 200 && mc.level == null && mc.gui.overlay() == null
                            && !(mc.gui.screen() instanceof TitleScreen)) {
                        log("вместо главного меню: " + mc.gui.screen());
                        mc.gui.setScreen(new TitleScreen());
                    }
                    // Until the first next(), ticks counts from client start. The earliest tick
                    // that proceeds is the 41st with the title screen showing.
                    if (!(mc.gui.screen() instanceof TitleScreen) || ticks <= 40) return;
                    // setup saves the server list before the screen is built, so the saved file is
                    // what the screen shows.
                    setup(mc);
                    menu = new JoinMultiplayerScreen(mc.gui.screen());
                    mc.gui.setScreen(menu);
                    next();
                }
                case 1 -> {
                    // The 40-tick wait lets the screen's children exist before they are searched.
                    if (ticks < 40) return;
                    // If several lists were present, the last one found would win.
                    ServerSelectionList list = null;
                    for (GuiEventListener c : menu.children()) {
                        if (c instanceof ServerSelectionList l) list = l;
                    }
                    ServerSelectionList.OnlineServerEntry second = null;
                    if (list != null) {
                        for (ServerSelectionList.Entry e : list.children()) {
                            // The match is on the exact stored ip text, so only the literal
                            // "localhost:25577" counts.
                            if (e instanceof ServerSelectionList.OnlineServerEntry o
                                    && o.getServerData().ip.equals(SECOND)) second = o;
                        }
                    }
                    check(second != null, "второй адрес есть в списке серверов");
                    // Without the entry, no later stage can work, so the run ends here.
                    if (second == null) { finish(mc); return; }
                    // The server is selected before the button lookup so that the active-state
                    // check sees a selected server.
                    list.setSelected(second);
                    Button link = null;
                    // The button is found by translation key rather than label text, so the lookup
                    // does not depend on the game language.
                    for (GuiEventListener c : menu.children()) {
                        if (c instanceof Button b && b.getMessage().getContents()
                                instanceof TranslatableContents t
                                && t.getKey().equals("serverlink.button")) link = b;
                    }
                    check(link != null, "кнопка «Связать» в меню серверов");
                    check(link != null && link.active, "кнопка активна, когда выбран сервер");
                    next();
                }
                case 2 -> {
                    // ticks == 10 fires once, midway through the 30-tick wait.
                    if (ticks == 10) shot(mc, "sl-menu");
                    if (ticks < 30) return;
                    ServerData second = find(menu.getServers(), SECOND);
                    // The link screen is opened directly rather than by pressing the button, with
                    // the list screen as its parent.
                    mc.gui.setScreen(new LinkScreen(menu, second));
                    next();
                }
                case 3 -> {
                    if (ticks == 20) shot(mc, "sl-link");
                    if (ticks < 40) return;
                    mc.gui.setScreen(menu);
                    next();
                }
                case 4 -> {
                    if (ticks < 20) return;
                    log("вход через " + SECOND);
                    // The join goes through SECOND, while inWorld expects the client to report
                    // MAIN.
                    menu.join(find(menu.getServers(), SECOND));
                    next();
                }
                case 5 -> {
                    // While no player exists, the stage waits up to 1200 ticks, a minute at 20
                    // ticks per second, counted from the start of the stage.
                    if (mc.player == null) {
                        if (ticks > 1200) {
                            check(false, "вход на сервер за минуту");
                            finish(mc);
                        }
                        return;
                    }
                    // The wait after login gives the mods time to load the world, the schematic
                    // placements and the chunks before the checks run; it counts from the tick the
                    // player appeared, not from the start of the stage.
                    if (joined == 0) joined = ticks;
                    // For example, if the player appears at tick 350, joined becomes 350 and the
                    // checks run at tick 550.
                    if (ticks - joined < 200) return;
                    inWorld(mc);
                    shot(mc, "sl-world");
                    next();
                }
                case 6 -> {
                    // Телепорт далеко, чтобы в кэш Bobby попали новые чанки.
                    if (ticks == 20) mc.getConnection().sendCommand("tp @s ~3000 -50 ~3000");
                    // The client stays about 15 seconds after the teleport before leaving.
                    if (ticks < 300) return;
                    mc.disconnect(new TitleScreen(), false);
                    next();
                }
                case 7 -> {
                    // Files are checked only after 100 ticks off the server.
                    if (ticks < 100) return;
                    // This order is required: afterLeave asserts that the second address has no
                    // Bobby folder, and seedMember creates that folder right after.
                    afterLeave(mc);
                    seedMember(mc);
                    // A fresh list screen is built so the stages that follow use a new screen
                    // instance.
                    menu = new JoinMultiplayerScreen(new TitleScreen());
                    mc.gui.setScreen(menu);
                    next();
                }
                case 8 -> {
                    // Второй адрес уже связан.
                    if (ticks < 30) return;
                    mc.gui.setScreen(new LinkScreen(menu, find(menu.getServers(), SECOND)));
                    next();
                }
                case 9 -> {
                    if (ticks < 20) return;
                    Button done = button(mc, "serverlink.done");
                    check(done != null, "в окне связки есть «Готово»");
                    if (done == null) { finish(mc); return; }
                    long t = System.nanoTime();
                    // onPress is called directly with a null argument, and the timing covers only
                    // this synchronous call.
                    done.onPress(null);
                    long ms = (System.nanoTime() - t) / 1_000_000;
                    log("«Готово» заняло " + ms + " мс");
                    // This compares screen identity, so the press must leave exactly the saved
                    // menu instance showing.
                    check(mc.gui.screen() == menu, "«Готово» сразу возвращает в меню серверов, без окна переноса");
                    next();
                }
                case 10 -> {
                    if (ticks < 30) return;
                    log("второй вход через " + SECOND);
                    menu.join(find(menu.getServers(), SECOND));
                    next();
                }
                case 11 -> {
                    if (mc.player == null) {
                        if (ticks > 1200) {
                            check(false, "второй вход за минуту");
                            finish(mc);
                        }
                        return;
                    }
                    // This uses the same join wait as the first visit: 200 ticks after the player
                    // appears, with a 1200-tick limit.
                    if (joined == 0) joined = ticks;
                    if (ticks - joined < 200) return;
                    // secondVisit reads memberChunk, which seedMember set during stage 7.
                    secondVisit(mc);
                    next();
                }
                case 12 -> {
                    if (ticks < 20) return;
                    mc.disconnect(new TitleScreen(), false);
                    next();
                }
                case 13 -> {
                    if (ticks < 100) return;
                    // The hash was taken just after seeding. Equality means the second visit
                    // added, removed, renamed or changed no file in that folder.
                    check(memberHash.equals(treeHash(mc.gameDirectory.toPath()
                                    .resolve(".bobby/localhost_25577"))),
                            "папка второго адреса не изменилась ни на байт");
                    finish(mc);
                }
                // Stage 99, set by finish, falls here, so later ticks do nothing.
                default -> {}
            }
        }
        catch (Throwable t) {
            check(false, "исключение: " + t);
            ServerLink.LOGGER.error("selftest", t);
            finish(mc);
        }
    }

    private static void next() { stage++; ticks = 0; joined = 0; }

    /**
     * The search is linear and returns the first entry whose ip matches exactly, or null if none
     * does.
     */
    private static ServerData find(ServerList list, String ip) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ip.equals(ip)) return list.get(i);
        }
        return null;
    }

    private static void setup(Minecraft mc) throws IOException {
        Path game = mc.gameDirectory.toPath();
        ServerList list = new ServerList(mc);
        list.load();
        // Entries are added only when missing, so reruns don't duplicate them. afterLeave later
        // expects exactly one of each.
        if (find(list, MAIN) == null) {
            list.add(new ServerData("LinkMain", MAIN, ServerData.Type.OTHER), false);
        }
        if (find(list, SECOND) == null) {
            list.add(new ServerData("LinkSecond", SECOND, ServerData.Type.OTHER), false);
        }
        list.save();

        LinkStore.Group g = new LinkStore.Group();
        g.main = MAIN;
        g.mainName = "LinkMain";
        // members holds normalized forms, while main keeps the raw address string.
        g.members = new ArrayList<>(List.of(LinkStore.normalize(MAIN), LinkStore.normalize(SECOND)));
        LinkStore.put(g, LinkStore.groupOf(MAIN));

        // Deleting leftovers from earlier runs means the folder-existence checks in afterLeave
        // reflect this run only.
        for (String d : List.of(".bobby/127.0.0.1_25577", ".bobby/localhost_25577")) deleteTree(game.resolve(d));
        deleteTree(game.resolve("serverlink-backups"));

        Path lite = game.resolve("config/litematica");
        Files.createDirectories(lite);
        // This removes every Litematica config file whose name contains _25577, for both
        // addresses.
        try (Stream<Path> s = Files.list(lite)) {
            for (Path f : s.toList()) {
                if (f.getFileName().toString().contains("_25577")) Files.delete(f);
            }
        }
        Path schem = game.resolve("schematics/sl-test.litematic");
        // A missing schematic is only recorded here; the run continues and the placement checks
        // fail later.
        check(Files.isRegularFile(schem), "файл тестовой схемы на месте");
        // Сохранённое размещение схемы SL-Test для мира главного адреса.
        String json = ("""
                {"placements":{"placements":[{"schematic":%s,"name":"SL-Test","origin":[3,-60,3],
                "rotation":"NONE","mirror":"NONE","ignore_entities":false,"enabled":true,"enable_render":true,
                "render_enclosing_box":false,"locked":false,"locked_coords":0,"bb_color":10927575,"placements":[]}],
                "selected":0,"origin_selected":true}}
                """).formatted(new Gson().toJson(schem.toAbsolutePath().toString()));
        // Gson turns the path into a quoted, escaped JSON string, so backslashes and quotes stay
        // valid inside the template. The file name ties the placement to the main address and the
        // overworld.
        Files.writeString(lite.resolve("litematica_127.0.0.1_25577_dim_minecraft_overworld.json"), json,
                StandardCharsets.UTF_8);
        log("подготовлено: два адреса, связка, схема SL-Test у главного");
    }

    private static void inWorld(Minecraft mc) throws Exception {
        ServerData cur = mc.getCurrentServer();
        log("getCurrentServer: ip=" + (cur == null ? null : cur.ip) + " name=" + (cur == null ? null : cur.name));
        // These checks expect the main address and its entry name even though the join went
        // through the second address.
        check(cur != null && MAIN.equals(cur.ip), "моды видят главный адрес " + MAIN);
        check(cur != null && "LinkMain".equals(cur.name), "моды видят имя главной записи");
        check(LinkStore.isAlias(cur), "запись подменена Server Link");

        // The remote address is only logged, not checked.
        SocketAddress remote = mc.getConnection().getConnection().getRemoteAddress();
        log("соединение: " + remote);

        // Litematica is reached through reflection. A missing class or method throws, and tick's
        // catch turns that into a failure.
        Class<?> dm = Class.forName("fi.dy.masa.litematica.data.DataManager");
        Object mgr = dm.getMethod("getSchematicPlacementManager").invoke(null);
        List<?> all = (List<?>) mgr.getClass().getMethod("getAllSchematicsPlacements").invoke(mgr);
        List<String> names = new ArrayList<>();
        for (Object p : all) names.add((String) p.getClass().getMethod("getName").invoke(p));
        log("схемы Litematica в мире: " + names);
        check(names.contains("SL-Test"), "Litematica показывает схему, поставленную под главным адресом");
    }

    private static void afterLeave(Minecraft mc) throws IOException {
        Path game = mc.gameDirectory.toPath();
        // This runs before seedMember, so the main address folder holds everything Bobby wrote
        // during the first visit.
        check(Files.isDirectory(game.resolve(".bobby/127.0.0.1_25577")), "Bobby пишет кэш в папку главного адреса");
        check(!Files.exists(game.resolve(".bobby/localhost_25577")),
                "у второго адреса своей папки Bobby не появилось");

        List<String> lite = new ArrayList<>();
        try (Stream<Path> s = Files.list(game.resolve("config/litematica"))) {
            for (Path f : s.toList()) {
                if (f.getFileName().toString().contains("_25577")) lite.add(f.getFileName().toString());
            }
        }
        log("файлы Litematica: " + lite);
        check(lite.stream().noneMatch(n -> n.startsWith("litematica_localhost")),
                "у второго адреса нет своих файлов Litematica");
        check(lite.contains("litematica_127.0.0.1_25577_dim_minecraft_overworld.json"),
                "Litematica сохранила мир под главным адресом");
        ServerList list = new ServerList(mc);
        list.load();
        // The counts require exactly one untouched entry of each kind. A duplicate or a renamed
        // entry fails the check.
        int main = 0, second = 0;
        for (int i = 0; i < list.size(); i++) {
            ServerData d = list.get(i);
            log("в списке: " + d.name + " — " + d.ip);
            if (d.ip.equals(MAIN) && d.name.equals("LinkMain")) main++;
            if (d.ip.equals(SECOND) && d.name.equals("LinkSecond")) second++;
        }
        check(main == 1 && second == 1, "запись второго адреса после входа на месте, главная не задета");
    }

    /**
     * The first Button whose translation key matches is returned. The result is null if no screen
     * is open or no button matches.
     */
    private static Button button(Minecraft mc, String key) {
        if (mc.gui.screen() == null) return null;
        for (GuiEventListener c : mc.gui.screen().children()) {
            if (c instanceof Button b && b.getMessage().getContents()
                    instanceof TranslatableContents t
                    && t.getKey().equals(key)) return b;
        }
        return null;
    }

    /**
     * memberHash and memberChunk are filled in by seedMember and read back later, by secondVisit
     * and by the final stage.
     */
    private static String memberHash = "";
    private static int[] memberChunk;

    /**
     * Переносит крупные регионы Bobby главного адреса в папку второго,
     * запоминает пробный чанк и хэш этой папки и кладёт второму адресу
     * своё размещение схемы Litematica.
     */
    private static void seedMember(Minecraft mc) throws Exception
    {
        Path game = mc.gameDirectory.toPath();
        Path main = game.resolve(".bobby/127.0.0.1_25577");
        Path member = game.resolve(".bobby/localhost_25577");

        int moved = 0;
        try (Stream<Path> s = Files.walk(main)) {
            // toList collects every path before the loop starts, so moving files does not disturb
            // the walk.
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                // A region file is two 4096-byte header sectors followed by chunk data, so a file
                // of 8192 bytes or less stores no chunks.
                if (!f.getFileName().toString().endsWith(".mca") || Files.size(f) <= 8192) continue;
                // Resolving the relative path keeps any subfolder layout beneath the address
                // folder.
                Path dst = member.resolve(main.relativize(f).toString());
                Files.createDirectories(dst.getParent());
                Files.move(f, dst);
                // The probe chunk comes from the first moved region that stores one. If firstChunk
                // returns null, the next region gets a try.
                if (memberChunk == null) memberChunk = firstChunk(dst);
                moved++;
            }
        }
        log("регионов Bobby переехало к второму адресу: " + moved
                + ", пробный чанк " + (memberChunk == null ? null
                                       : memberChunk[0] + "," + memberChunk[1]));
        check(moved > 0 && memberChunk != null, "у второго адреса есть свой кэш Bobby");
        // The hash is taken after all moves, as the baseline for the final stage.
        memberHash = treeHash(member);

        Path lite = game.resolve("config/litematica");
        JsonObject o = JsonParser.parseString(Files.readString(
                lite.resolve("litematica_127.0.0.1_25577_dim_minecraft_overworld.json"))).getAsJsonObject();
        // Only the first placement is rewritten. Its schematic path and other fields stay as setup
        // wrote them, with a new name and origin.
        JsonObject p = o.getAsJsonObject("placements").getAsJsonArray("placements")
                .get(0).getAsJsonObject();
        p.addProperty("name", "SL-Second");
        p.add("origin", JsonParser.parseString("[9,-60,9]"));
        Files.writeString(lite.resolve("litematica_localhost_25577_dim_minecraft_overworld.json"),
                o.toString(), StandardCharsets.UTF_8);
    }

    /** Координаты первого чанка, по которому регион вообще что-то хранит. */
    private static int[] firstChunk(Path region) throws IOException
    {
        // The region header starts with 1024 big-endian ints, one per chunk, in order x + 32·z
        // inside the region.
        byte[] b = Files.readAllBytes(region);
        Matcher m = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca")
                .matcher(region.getFileName().toString());
        // A file name outside the r.X.Z.mca pattern yields null.
        if (!m.matches()) return null;
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.wrap(b);
        for (int i = 0; i < 1024; i++) {
            // Shifting by 8 drops the sector-count byte and leaves the sector offset. Offset 0
            // means no chunk, and sectors 0–1 are the header, so the smallest real offset is 2.
            // For example, in r.-1.2.mca with i = 33, the chunk is x = -32 + 1 = -31 and z = 64 +
            // 1 = 65.
            if ((buf.getInt(i * 4) >>> 8) >= 2) {
                return new int[] {
                        Integer.parseInt(m.group(1)) * 32 + (i & 31),
                        Integer.parseInt(m.group(2)) * 32 + (i >> 5)};
            }
        }
        return null;
    }

    /**
     * Второй вход: Bobby должен отдавать чанк из кэша второго адреса,
     * карта VoxyMap — читать обе папки, Litematica — показывать схемы обоих адресов.
     */
    private static void secondVisit(Minecraft mc) throws Exception
    {
        Path game = mc.gameDirectory.toPath();

        Optional<CompoundTag> tag = ((ClientChunkCacheExt) mc.level.getChunkSource()).bobby_getFakeChunkManager()
                .loadTagForDiagnostics(memberChunk[0], memberChunk[1]).get(20, TimeUnit.SECONDS);
        check(tag.isPresent(), "Bobby достаёт чанк из кэша второго адреса, хотя у главного его нет");

        boolean inMain;
        try (Stream<Path> s = Files.walk(game.resolve(".bobby/127.0.0.1_25577"))) {
            // Shifting right by 5 finds the region even for negative chunks; for example, chunk
            // -31 lies in region -1.
            inMain = s.anyMatch(f ->
                    f.getFileName().toString().equals("r." + (memberChunk[0] >> 5) + "."
                            + (memberChunk[1] >> 5) + ".mca"));
        }
        // The region's presence under the main address is only logged, not checked.
        log("регион пробного чанка у главного: " + (inMain
                ? "есть (Bobby мог записать заново)" : "нет"));

        WorldKey key = WorldKey.of(mc, mc.level);
        List<Path> dirs = BobbySource.locate(game, key).dirs();
        log("слои карты VoxyMap: " + dirs.stream().map(d -> game.relativize(d).toString()).toList());
        check(dirs.stream().anyMatch(d -> d.toString().contains("localhost_25577")),
                "карта VoxyMap читает кэш второго адреса");
        // The order of dirs matters: the main address folder must come first.
        check(!dirs.isEmpty() && dirs.get(0).toString().contains("127.0.0.1_25577"),
                "первый слой карты — главный адрес");

        Class<?> dm = Class.forName("fi.dy.masa.litematica.data.DataManager");
        Object mgr = dm.getMethod("getSchematicPlacementManager").invoke(null);
        List<String> names = new ArrayList<>();
        for (Object p : (List<?>) mgr.getClass().getMethod("getAllSchematicsPlacements").invoke(mgr)) {
            names.add((String) p.getClass().getMethod("getName").invoke(p));
        }
        log("схемы Litematica в мире: " + names);
        check(names.contains("SL-Test") && names.contains("SL-Second"),
                "Litematica показывает схемы обоих адресов");
        shot(mc, "sl-world2");
    }

    /**
     * Files are hashed in sorted path order, and each relative name is fed in with its bytes. So
     * the result is repeatable, and a rename or move changes it even when the contents stay the
     * same. A missing root makes the walk throw.
     */
    private static String treeHash(Path root) throws IOException
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(Files::isRegularFile).sorted().toList()) {
                    md.update(root.relativize(f).toString().getBytes(StandardCharsets.UTF_8));
                    md.update(Files.readAllBytes(f));
                }
            }
            // The result is lowercase hex of the 32-byte digest.
            return java.util.HexFormat.of().formatHex(md.digest());
        }
        catch (NoSuchAlgorithmException e) { throw new IOException(e); }
    }

    /**
     * The tick handler stays registered, so stage 99 is what stops further work before the client
     * shuts down. Failing to write the report is logged but does not prevent the stop.
     */
    private static void finish(Minecraft mc) {
        log(fails.isEmpty() ? "ИТОГ: всё прошло" : "ИТОГ: провалов " + fails.size());
        try {
            Files.write(mc.gameDirectory.toPath().resolve("serverlink-selftest.txt"), out,
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            ServerLink.LOGGER.error("selftest report", e);
        }
        stage = 99;
        mc.stop();
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each path after its children, so files and subfolders are deleted
            // before the folders that contain them.
            for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
        }
    }
}
