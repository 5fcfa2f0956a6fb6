/*
 * Screen where the player picks which multiplayer-list addresses form one linked group and which
 * member is the main. Rows come from the parent screen's server list, followed by checked
 * addresses that are not in it. Clicks toggle membership or choose the main. Done saves the group
 * through LinkStore and merges Litematica placements from the other members into the main, while
 * Unlink removes the existing group. Per server, a background thread sums the size of its .bobby
 * folder into a static cache that rendering reads.
 */
package dev.meldario.serverlink.ui;

import dev.meldario.serverlink.LinkStore;
import dev.meldario.serverlink.ServerLink;
import dev.meldario.serverlink.merge.LitematicaLink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public final class LinkScreen extends Screen {

    private static final int ROW = 22;
    // Bobby-server-size cache, keyed by IP with ':' replaced by '_',
    // counted once per game session per server.
    private static final Map<String, Long> BOBBY_SIZE = new ConcurrentHashMap<>();
    /**
     * Keys whose size count has already started. add returns false for a key in progress, so
     * rebuilding rows or reopening the screen never starts a second walk of the same folder.
     */
    private static final Set<String> COUNTING = ConcurrentHashMap.newKeySet();

    private final JoinMultiplayerScreen parent;
    private final ServerData selected;
    private final LinkStore.Group existing;

    /**
     * norm is the normalized address, used for membership in checked and for comparing against the
     * main. ip keeps the raw form.
     */
    private record Row(String name, String ip, String norm, boolean listed) {}

    private final List<Row> rows = new ArrayList<>();
    /** Checked group members, normalized. */
    private final Set<String> checked = new LinkedHashSet<>();
    /**
     * Holds a raw address, not a normalized one, so every comparison goes through isMain, which
     * normalizes it.
     */
    private String main;
    private String mainName;

    private EditBox address;
    private int listTop;
    private int listBottom;
    private int listX;
    private int listW;
    private int mainW;
    private List<FormattedCharSequence> explain = List.of();
    /**
     * Pixel offset into the rows. It is clamped on every render and wheel event, so it may briefly
     * hold an out-of-range value.
     */
    private double scroll;

    public LinkScreen(JoinMultiplayerScreen parent, ServerData selected) {
        super(Component.translatable("serverlink.title", selected.name));
        this.parent = parent;
        this.selected = selected;
        this.existing = LinkStore.groupOf(selected.ip);
        // With an existing group, checked starts as its stored members and main. Otherwise the
        // selected server is the only member and is its own main.
        if (existing != null) {
            checked.addAll(existing.members);
            main = existing.main;
            mainName = existing.mainName;
        } else {
            checked.add(LinkStore.normalize(selected.ip));
            main = selected.ip;
            mainName = selected.name;
        }
    }

    @Override
    protected void init() {
        rebuildRows();

        // Centres a list at most 420 px wide with at least 8 px margins. For example, width 500
        // gives listX 40 and listW 420, and width 300 gives listX 8 and listW 284.
        listX = Math.max(8, (width - 420) / 2);
        listW = Math.min(420, width - 16);
        // The main column is as wide as the wider of its two labels plus 8, so either label fits.
        mainW = Math.max(font.width(I18n.get("serverlink.row.main")),
                font.width(I18n.get("serverlink.row.makeMain"))) + 8;
        explain = font.split(Component.translatable("serverlink.explain"), listW);
        // The list starts below the wrapped explanation. Three lines give 24 + 30 + 8 = 62.
        listTop = 24 + explain.size() * 10 + 8;
        listBottom = height - 64;

        int by = height - 56;
        // init runs again on resize, so the text typed so far is carried into the new EditBox.
        String keep = address != null ? address.getValue() : "";
        address = addRenderableWidget(new EditBox(font, listX, by, listW - 128, 20,
                Component.translatable("serverlink.add.hint")));
        address.setMaxLength(255);
        address.setHint(Component.translatable("serverlink.add.hint"));
        address.setValue(keep);
        addRenderableWidget(Button.builder(Component.translatable("serverlink.add"), b -> addAddress())
                .bounds(listX + listW - 124, by, 124, 20).build());

        // Three buttons with two 4 px gaps when Unlink is shown, otherwise two with one gap. For
        // example, listW 420 gives 137 or 208 each. Cancel stretches to the right edge and absorbs
        // the rounding.
        int bw = existing != null ? (listW - 8) / 3 : (listW - 4) / 2;
        int y2 = height - 30;
        addRenderableWidget(Button.builder(Component.translatable("serverlink.done"), b -> done())
                .bounds(listX, y2, bw, 20).build());
        int x = listX + bw + 4;
        if (existing != null) {
            addRenderableWidget(Button.builder(Component.translatable("serverlink.unlink"), b -> unlink())
                    .bounds(x, y2, bw, 20).build());
            x += bw + 4;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                .bounds(x, y2, listX + listW - x, 20).build());
    }

    private void rebuildRows() {
        rows.clear();
        ServerList servers = parent.getServers();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = 0; i < servers.size(); i++) {
            ServerData d = servers.get(i);
            String n = LinkStore.normalize(d.ip);
            // Addresses that normalize to empty are skipped, and duplicates keep only their first
            // list entry.
            if (!n.isEmpty() && seen.add(n)) rows.add(new Row(d.name, d.ip, n, true));
        }
        for (String n : checked) {
            // Checked addresses absent from the server list get an empty name, which drawRow shows
            // as unlisted.
            if (seen.add(n)) rows.add(new Row("", n, n, false));
        }
        for (Row r : rows) countBobby(r.ip());
    }

    private void countBobby(String ip) {
        // The key is also the folder name under .bobby, so "host:25565" becomes "host_25565".
        String key = ip.replace(':', '_');
        if (BOBBY_SIZE.containsKey(key) || !COUNTING.add(key)) return;
        Path dir = minecraft.gameDirectory.toPath().resolve(".bobby").resolve(key);
        Thread t = new Thread(() -> {
            long size = 0;
            // A missing folder, or an exception during the walk, leaves size 0. It is still
            // stored, so the count is not retried this session.
            if (Files.isDirectory(dir)) {
                try (Stream<Path> s = Files.walk(dir)) {
                    size = s.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum();
                } catch (Exception ignored) {
                }
            }
            BOBBY_SIZE.put(key, size);
        }, "Server Link size");
        // Daemon, so an unfinished walk never keeps the game process alive.
        t.setDaemon(true);
        t.start();
    }

    private void addAddress() {
        String ip = address.getValue().strip();
        if (ip.isEmpty()) return;
        String n = LinkStore.normalize(ip);
        // An address not yet in the multiplayer list is added to it.
        ServerList servers = parent.getServers();
        boolean listed = false;
        for (int i = 0; i < servers.size(); i++) {
            // Normalized comparison, so a typed address that differs only in normalization counts
            // as already listed.
            if (LinkStore.normalize(servers.get(i).ip).equals(n)) listed = true;
        }
        if (!listed) {
            // The new entry is named after the selected server plus the address. It is saved at
            // once, so it stays in the list even if the screen is cancelled.
            servers.add(new ServerData(selected.name + " · " + ip, ip, ServerData.Type.OTHER), false);
            servers.save();
        }
        checked.add(n);
        address.setValue("");
        rebuildRows();
        // Clamped on the next render to the maximum, which scrolls the new row into view.
        scroll = Double.MAX_VALUE;
    }

    private boolean isMain(Row r) {
        return r.norm().equals(LinkStore.normalize(main));
    }

    private void done() {
        // A link needs ≥2 members; fewer is an explicit unlink.
        if (checked.size() < 2) {
            if (existing != null) LinkStore.remove(existing);
            onClose();
            return;
        }
        LinkStore.Group g = new LinkStore.Group();
        g.main = main;
        g.mainName = mainName;
        // Moves the main's normalized form to index 0. Removing it first prevents a duplicate
        // entry.
        g.members = new ArrayList<>(checked);
        g.members.remove(LinkStore.normalize(main));
        g.members.add(0, LinkStore.normalize(main));
        LinkStore.put(g, existing);

        // Merge Litematica placements from the other members into the main, with a timestamped backup.
        Path game = minecraft.gameDirectory.toPath();
        // Per-second timestamp, so each Done gets its own backup folder under serverlink-backups.
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
        int added = LitematicaLink.link(game, LinkStore.otherFolders(main), main,
                game.resolve("serverlink-backups").resolve(stamp));
        if (added > 0) ServerLink.LOGGER.info("Server Link: {} Litematica placements added to {}", added, main);
        onClose();
    }

    private void unlink() {
        LinkStore.remove(existing);
        onClose();
    }

    @Override
    public void onClose() {
        // Done, Unlink and Cancel all end here. Cancel just drops changes to checked and main.
        minecraft.gui.setScreen(parent);
    }

    private int contentHeight() {
        return rows.size() * ROW;
    }

    private void clampScroll() {
        // The upper bound is content height minus visible height, or 0 when everything fits. For
        // example, 10 rows give 220 px, and a 150 px view allows up to 70.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contentHeight() - (listBottom - listTop)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractRenderState(g, mx, my, partialTick);
        g.centeredText(font, title, width / 2, 10, 0xFFFFFFFF);
        for (int i = 0; i < explain.size(); i++)
            g.centeredText(font, explain.get(i), width / 2, 24 + i * 10, 0xFFA0A0A0);

        // Also corrects the oversized value set by addAddress and any overshoot left after rows
        // shrink.
        clampScroll();
        g.fill(listX - 2, listTop - 2, listX + listW + 2, listBottom + 2, 0x66000000);
        // Scissor clips rows that are partly outside the list, and the loop skips rows entirely
        // outside it.
        g.enableScissor(listX, listTop, listX + listW, listBottom);
        int y = listTop - (int) scroll;
        for (Row r : rows) {
            if (y + ROW >= listTop && y <= listBottom) drawRow(g, r, y, mx, my);
            y += ROW;
        }
        g.disableScissor();
    }

    private void drawRow(GuiGraphicsExtractor g, Row r, int y, int mx, int my) {
        boolean on = checked.contains(r.norm());
        boolean main = isMain(r);
        // Also bounded to the list area, so a clipped part of a row above or below it never
        // highlights.
        boolean hover = mx >= listX && mx < listX + listW && my >= y && my < y + ROW
                && my >= listTop && my < listBottom;
        if (hover) g.fill(listX, y, listX + listW, y + ROW, 0x22FFFFFF);

        int bx = listX + 4;
        int by = y + 5;
        g.outline(bx, by, 12, 12, on ? 0xFFE0E0E0 : 0xFF808080);
        if (on) g.fill(bx + 3, by + 3, bx + 9, by + 9, 0xFF7FD47F);

        int tx = bx + 18;
        // Leaves room on the right for the main column and the size text.
        int textRoom = listW - (tx - listX) - mainW - 64;
        String label = r.name().isEmpty() ? r.ip() : r.name();
        g.text(font, font.plainSubstrByWidth(label, textRoom), tx, y + 2,
                on ? 0xFFFFFFFF : 0xFFB0B0B0, false);
        if (!r.name().isEmpty()) {
            g.text(font, font.plainSubstrByWidth(r.ip(), textRoom), tx, y + 12, 0xFF808080, false);
        } else {
            g.text(font, I18n.get("serverlink.row.unlisted"), tx, y + 12, 0xFF808080, false);
        }

        // Size of the server's Bobby cache.
        Long size = BOBBY_SIZE.get(r.ip().replace(':', '_'));
        // null means the count is still running. 0 means no folder, no files, or a failed walk.
        String sz = size == null ? "…" : (size == 0 ? "—" : human(size));
        int sx = listX + listW - mainW - 6 - font.width(sz);
        g.text(font, sz, sx, y + 7, 0xFF909090, false);

        int mxl = listX + listW - mainW;
        // The main always shows its label. Other rows show "make main" brightly under the pointer,
        // dimly when checked, and not at all otherwise.
        if (main) {
            g.text(font, I18n.get("serverlink.row.main"), mxl, y + 7, 0xFFE8C060, false);
        } else if (hover && mx >= mxl) {
            g.text(font, I18n.get("serverlink.row.makeMain"), mxl, y + 7, 0xFFD0D0D0, false);
        } else if (on) {
            g.text(font, I18n.get("serverlink.row.makeMain"), mxl, y + 7, 0xFF606060, false);
        }
    }

    static String human(long bytes) {
        // Whole KiB below 1 MiB, floored at 1 so tiny non-empty caches never show 0. For example,
        // 1_500_000 bytes falls to the MB branch and shows 1.
        if (bytes < 1_048_576) return I18n.get("serverlink.size.kb", Math.max(1, bytes / 1024));
        if (bytes < 1_073_741_824L) return I18n.get("serverlink.size.mb", bytes / 1_048_576);
        // One decimal with Locale.ROOT, so the separator is always '.'. For example, 1_610_612_736
        // bytes gives "1.5".
        return I18n.get("serverlink.size.gb", String.format(Locale.ROOT, "%.1f", bytes / 1_073_741_824.0));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        if (e.button() == 0 && e.x() >= listX && e.x() < listX + listW
                && e.y() >= listTop && e.y() < listBottom) {
            // Maps the click to a row through the scroll offset. A click 30 px below listTop with
            // scroll 20 gives 50 / 22 = row 2.
            int i = (int) ((e.y() - listTop + scroll) / ROW);
            if (i >= 0 && i < rows.size()) {
                Row r = rows.get(i);
                // A click in the main column promotes the row. Elsewhere it toggles membership,
                // except on the main, which cannot be unchecked.
                if (e.x() >= listX + listW - mainW) {
                    main = r.ip();
                    mainName = r.name().isEmpty() ? r.ip() : r.name();
                    checked.add(r.norm()); // the main is always part of the group
                } else if (!isMain(r)) {
                    if (!checked.remove(r.norm())) checked.add(r.norm());
                }
                return true;
            }
        }
        return super.mouseClicked(e, dbl);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        if (y >= listTop && y < listBottom) {
            // One row per wheel step, and a positive sy scrolls up. Only the vertical position is
            // checked, so the wheel works beside the list too.
            scroll -= sy * ROW;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(x, y, sx, sy);
    }
}
