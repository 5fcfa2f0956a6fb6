package dev.meldario.serverlink.mixin;

import dev.meldario.serverlink.LinkStore;

import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Rewrites the entry argument of ConnectScreen.startConnecting for every join.
 */
@Mixin(ConnectScreen.class)
abstract class ConnectScreenMixin {
	/**
	 * At HEAD, so every later use of the argument in the method sees the entry that is returned.
	 */
	@ModifyVariable(method = "startConnecting", at = @At("HEAD"), argsOnly = true)
	private static ServerData serverlink$alias(ServerData data) {
		// List, LAN and Realms joins all pass here; the address connected to stays the one chosen,
		// only the entry the game and other mods see becomes the main's.
		return LinkStore.aliasFor(data);
	}
}
