// Stand-in for Minecraft (served by no registry): starts the client, --gameDir DIR.
package net.minecraft.client.main;

import java.io.File;

import net.minecraft.client.Minecraft;

public class Main {
    public static void main(String[] args) throws InterruptedException {
        File gameDir = new File(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);
        }
        gameDir.mkdirs();
        new Minecraft(gameDir).run();
    }
}
