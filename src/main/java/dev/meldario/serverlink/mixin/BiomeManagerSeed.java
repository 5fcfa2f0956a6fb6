package dev.meldario.serverlink.mixin;

import net.minecraft.world.level.biome.BiomeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The private seed is the folder name used by Bobby on disk. */
@Mixin(BiomeManager.class)
public interface BiomeManagerSeed {
	/**
	 * Bobby's folder path includes this value as a decimal string.
	 */
	@Accessor("biomeZoomSeed")
	long serverlink$seed();
}
