/*
 * Before a single server entry is saved, an entry that LinkStore made as an alias is swapped for
 * one carrying the player's own address and name, so the shared address is not written into the
 * saved list.
 */
package dev.meldario.serverlink.mixin;

import dev.meldario.serverlink.LinkStore;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ServerList.class)
abstract class ServerListMixin {
	@ModifyVariable(method = "saveSingleServer", at = @At("HEAD"), argsOnly = true)
	private static ServerData serverlink$unalias(ServerData data) {
		return LinkStore.original(data);
	}
}
