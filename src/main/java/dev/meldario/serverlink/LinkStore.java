package dev.meldario.serverlink;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;

/**
 * The on-disk list of server groups. A group is one real server reachable at
 * several addresses; all of them share the folders of the main address.
 */
public final class LinkStore {
	/**
	 * Pretty printing keeps the config file readable and hand-editable; load() tolerates such
	 * edits.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public static final class Group {
		/** The address whose folders absorb everything else. */
		public String main;
		/** The server-list name used when joining under the main address. */
		public String mainName;
		/** Every address in the group, main included. At least two. */
		public List<String> members = new ArrayList<>();

		/**
		 * The argument is normalized, but members are only stored normalized after load(), so
		 * groups built elsewhere must hold normalized addresses too.
		 */
		public boolean contains(String ip) {
			return members.contains(normalize(ip));
		}
	}

	/**
	 * What a real entry was: its own address and name before it was joined
	 * under the shared ones.
	 */
	private record Original(String ip, String name) {}

	/**
	 * Guarded by the class monitor in the synchronized methods; load() runs once at client start
	 * before any other access.
	 */
	private static final List<Group> groups = new ArrayList<>();
	// Weak keys, so an alias is forgotten once nothing holds on to it any more.
	private static final Map<ServerData, Original> aliases =
			Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Null until load() runs, which makes save() a no-op.
	 */
	private static Path file;

	private LinkStore() {
	}

	static void load(Path configDir) {
		file = configDir.resolve("serverlink.json");
		// Clearing first means a missing or unreadable file leaves no groups at all, not stale
		// ones.
		groups.clear();
		if (!Files.isRegularFile(file)) return;
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			List<Group> read = GSON.fromJson(r, new TypeToken<List<Group>>() {}.getType());
			if (read == null) return;
			for (Group g : read) {
				// Malformed entries from a hand-edited file are skipped rather than failing the
				// whole load.
				if (g == null || g.main == null || g.members == null) continue;
				List<String> norm = new ArrayList<>();
				for (String m : g.members) {
					// Duplicates that differ only in spelling collapse, so "Play.Example:25565"
					// and "play.example" count once.
					if (m != null && !norm.contains(normalize(m))) norm.add(normalize(m));
				}
				// The main must be a member; it goes first so it is found even if the file left it
				// out.
				if (!norm.contains(normalize(g.main))) norm.add(0, normalize(g.main));
				g.members = norm;
				if (g.mainName == null) g.mainName = g.main;
				// A group needs at least two addresses to link anything; a lone main is dropped.
				if (g.members.size() > 1) groups.add(g);
			}
		} catch (Exception e) {
			ServerLink.LOGGER.error("Server Link: cannot read {}", file, e);
		}
	}

	public static synchronized void save() {
		if (file == null) return; // too early, nothing to save yet
		try {
			Files.createDirectories(file.getParent());
			// Writing to a sibling and then moving atomically means a crash never leaves a
			// half-written file.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
				GSON.toJson(groups, w);
			}
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			ServerLink.LOGGER.error("Server Link: cannot save {}", file, e);
		}
	}

	/**
	 * Canonical spelling of an address: trimmed, lower case, without a
	 * default {@code :25565} port and without a trailing {@code .}.
	 */
	public static String normalize(String ip) {
		// Null becomes the empty string so callers can compare without null checks.
		String s = ip == null ? "" : ip.trim().toLowerCase(Locale.ROOT);
		// Only the default port is stripped, so "host:25566" keeps its port and stays distinct.
		if (s.endsWith(":25565")) s = s.substring(0, s.length() - 6);
		if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
		return s;
	}

	/** The group this address belongs to, or {@code null}. */
	public static synchronized Group groupOf(String ip) {
		String n = normalize(ip);
		// Linear search; an address is expected in at most one group, which put() enforces.
		for (Group g : groups) if (g.members.contains(n)) return g;
		return null;
	}

	public static synchronized List<Group> groups() {
		// A snapshot, so callers can iterate while another thread calls put() or remove().
		return List.copyOf(groups);
	}

	/**
	 * Stores a group in place of {@code replacing}, taking its members away
	 * from every other group.
	 */
	public static synchronized void put(Group g, Group replacing) {
		// The old version goes first so its members are not taken away from the new one below.
		groups.remove(replacing);
		// Iterates a copy because groups are removed from the list inside the loop.
		for (Group other : new ArrayList<>(groups)) {
			other.members.removeAll(g.members);
			// a group left with fewer than two members or without its main is dropped
			if (other.members.size() < 2 || !other.members.contains(normalize(other.main))) {
				groups.remove(other);
			}
		}
		// A group of one is not stored, yet still takes its member out of the others above.
		if (g.members.size() > 1) groups.add(g);
		save();
	}

	/** Removing a group just stops merging; it never touches what was copied. */
	public static synchronized void remove(Group g) {
		groups.remove(g);
		save();
	}

	// ----------------------------------------------------------------------
	// the spoof
	// ----------------------------------------------------------------------

	/**
	 * The client object to actually connect with, and a record of what was
	 * requested when it differs. The real entry is copied rather than mutated,
	 * so the server list never has its address silently rewritten.
	 *
	 * <p>Realms and LAN worlds are never touched.
	 */
	public static ServerData aliasFor(ServerData real) {
		// An existing alias is returned as is, so aliasing twice never stacks.
		if (real == null || real.isRealm() || real.isLan() || aliases.containsKey(real)) {
			return real;
		}
		Group g = groupOf(real.ip);
		// The raw ip is compared with the stored main, so a main spelled differently in the list
		// still gets aliased.
		if (g == null || (real.ip.equals(g.main) && real.name.equals(g.mainName))) {
			return real;
		}
		// A round trip through NBT makes a separate object, leaving the list entry unchanged.
		ServerData alias = ServerData.read(real.write());
		// also carry over the state that write() does not keep
		alias.copyFrom(real);
		alias.ip = g.main;
		alias.name = g.mainName;
		// Remembered by identity, so save can later restore the player's own address and name.
		aliases.put(alias, new Original(real.ip, real.name));
		ServerLink.LOGGER.info("Server Link: joining {} as {} (group data)", real.ip, g.main);
		return alias;
	}

	/**
	 * The folder names used by <i>other</i> members of {@code serverIp}'s
	 * group, each both with {@code :} replaced by {@code _} and, when there is
	 * no port, with {@code _25565} appended. Empty when there is no group.
	 */
	public static List<String> otherFolders(String serverIp) {
		Group g = serverIp == null ? null : groupOf(serverIp);
		if (g == null) return List.of();
		// The main's own folder is excluded even when another member maps to the same name.
		String own = g.main.replace(':', '_').toLowerCase(Locale.ROOT);
		List<String> out = new ArrayList<>();
		for (String m : g.members) {
			if (m.equals(normalize(g.main))) continue;
			// Default-port members are stripped by normalize, so both possible folder spellings
			// are tried, e.g. "a.b" gives "a.b" and "a.b_25565".
			String[] cands = { m.replace(':', '_'), m.contains(":") ? null : m + "_25565" };
			for (String k : cands) {
				if (k != null && !k.equals(own) && !out.contains(k)) out.add(k);
			}
		}
		return out;
	}

	public static boolean isAlias(ServerData data) {
		return data != null && aliases.containsKey(data);
	}

	/** The entry as the player knows it, for putting back on disk. */
	public static ServerData original(ServerData data) {
		Original o = data == null ? null : aliases.get(data);
		if (o == null) return data;
		// Everything else, such as the icon and pinged state, is kept from the alias; only address
		// and name are put back.
		CompoundTag tag = data.write();
		tag.putString("ip", o.ip());
		tag.putString("name", o.name());
		return ServerData.read(tag);
	}
}
