/*
 * Accessor mixin that reads a client level's private connection field, used to reach the current
 * ServerData when Bobby's chunk manager is built.
 */
package dev.meldario.serverlink.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the connection a client level belongs to. */
@Mixin(ClientLevel.class)
public interface ClientLevelConnection {
	@Accessor("connection")
	ClientPacketListener serverlink$connection();
}
