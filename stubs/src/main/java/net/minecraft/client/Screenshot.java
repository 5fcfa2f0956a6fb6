// Stand-in for Minecraft (served by no registry).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Screenshot {
    private Screenshot() {
    }

    /** There is no renderer to read: nothing is written, and the callback says so. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscaleFactor,
            Consumer<Component> callback) {
        callback.accept(Component.translatable("screenshot.failure", "no renderer"));
    }
}
