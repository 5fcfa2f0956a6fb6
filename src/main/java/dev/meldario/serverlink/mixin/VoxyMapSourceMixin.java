/*
 * Extends the source that VoxyMap's BobbySource.locate returns with the Bobby dimension folders of
 * the group's other addresses, each followed by its all-digit subfolders. Nothing changes when the
 * bobbymap.source system property is set or the server has no group. The result is replaced only
 * when a folder was actually added.
 */
package dev.meldario.serverlink.mixin;

import com.voxymap.client.bobby.BobbySource;
import com.voxymap.client.bobby.WorldKey;

import dev.meldario.serverlink.LinkStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds the Bobby folders of the other addresses in the group to the source
 * VoxyMap reads, unless a source was set explicitly.
 */
@Mixin(BobbySource.class)
abstract class VoxyMapSourceMixin {
	/**
	 * require = 0 means a missing locate target does not fail startup; the hook is then simply not
	 * applied.
	 */
	@Inject(method = "locate", at = @At("RETURN"), cancellable = true, require = 0)
	private static void serverlink$linkedLayers(Path gameDir, WorldKey key, CallbackInfoReturnable<BobbySource> cir) {
		if (System.getProperty("bobbymap.source") != null) return;
		List<String> others = LinkStore.otherFolders(key.server());
		if (others.isEmpty()) return;

		List<Path> dirs = new ArrayList<>(cir.getReturnValue().dirs());
		int before = dirs.size();
		Path bobby = gameDir.resolve(".bobby");

		for (String folder : others) {
			Path dim = bobby.resolve(folder).resolve(Long.toString(key.seedHash()))
					.resolve(key.dimension().getNamespace()).resolve(key.dimension().getPath());
			// Folders that are missing or already in the list are skipped, so no path is added
			// twice.
			if (!Files.isDirectory(dim) || dirs.contains(dim)) continue;
			// the dimension folder itself, then its numbered subfolders
			dirs.add(dim);
			try (Stream<Path> s = Files.list(dim)) {
				s.filter(Files::isDirectory)
						.filter(p -> p.getFileName().toString().chars().allMatch(Character::isDigit))
						.forEach(dirs::add);
			} catch (IOException ignored) {
			}
		}
		if (dirs.size() > before) {
			// When nothing was added, the returned source is left as it was.
			cir.setReturnValue(BobbySourceAccessor.serverlink$create(List.copyOf(dirs)));
		}
	}
}
