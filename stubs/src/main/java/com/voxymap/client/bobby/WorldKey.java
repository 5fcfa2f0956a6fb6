// Replacement for VoxyMap (served by no registry): which world a map belongs to.
package com.voxymap.client.bobby;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.BiomeManager;

public record WorldKey(String server, long seedHash, Identifier dimension) {
    public static WorldKey of(Minecraft mc, ClientLevel level) {
        try {
            // The seed is private in the game.
            Field seed = BiomeManager.class.getDeclaredField("biomeZoomSeed");
            seed.setAccessible(true);
            return new WorldKey(mc.getCurrentServer().ip, seed.getLong(level.getBiomeManager()),
                    level.dimension().identifier());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
