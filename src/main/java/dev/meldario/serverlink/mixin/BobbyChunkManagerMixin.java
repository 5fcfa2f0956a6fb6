/*
 * When Bobby builds its fake-chunk manager for a multiplayer level, this appends chunk loaders
 * that read the Bobby caches of the other addresses in the server's group. Each candidate path is
 * .bobby/<folder>/<seed>/<namespace>/<path>. The server address comes through
 * ClientLevelConnection and the seed from the level's biome manager through BiomeManagerSeed. Only
 * directories that exist are added.
 */
package dev.meldario.serverlink.mixin;

import de.johni0702.minecraft.bobby.FakeChunkManager;
import de.johni0702.minecraft.bobby.FakeChunkStorage;

import dev.meldario.serverlink.LinkStore;
import dev.meldario.serverlink.ServerLink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientChunkCache;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets Bobby also read the chunk caches stored under the other addresses of
 * the current server's group.
 */
@Mixin(FakeChunkManager.class)
abstract class BobbyChunkManagerMixin {
	/**
	 * The field is final, but the list it holds is mutated below.
	 */
	@Shadow
	@Final
	private List<Function<ChunkPos, CompletableFuture<Optional<CompoundTag>>>> storages;

	/**
	 * At TAIL the constructor has already assigned storages, so the extra loaders are appended
	 * after the entries already in it.
	 */
	@Inject(method = "<init>", at = @At("TAIL"))
	private void serverlink$linkedCaches(ClientLevel world, ClientChunkCache cache, CallbackInfo ci) {
		Minecraft mc = Minecraft.getInstance();
		// A singleplayer world runs an integrated server and is skipped, leaving only remote
		// connections to be linked.
		if (mc.getSingleplayerServer() != null) return;
		ServerData server = ((ClientLevelConnection) world).serverlink$connection().getServerData();
		if (server == null) return;

		List<String> others = LinkStore.otherFolders(server.ip);
		if (others.isEmpty()) return;

		// The seed is used as a folder name in decimal; for example, seed -42 gives the folder
		// "-42".
		long seed = ((BiomeManagerSeed) world.getBiomeManager()).serverlink$seed();
		Identifier dim = world.dimension().identifier();
		Path bobby = mc.gameDirectory.toPath().resolve(".bobby");

		for (String folder : others) {
			Path dir = bobby.resolve(folder).resolve(Long.toString(seed))
					.resolve(dim.getNamespace()).resolve(dim.getPath());
			// Folders that do not exist for this dimension are skipped, so no loader is made for
			// them.
			if (!Files.isDirectory(dir)) continue;
			storages.add(FakeChunkStorage.getFor(dir, false)::loadTag);
			ServerLink.LOGGER.info("Server Link: Bobby also reads {}", bobby.relativize(dir));
		}
	}
}
