// Stand-in for Minecraft (served by no registry): a text shown to the player.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    default String getString() {
        return getContents().text();
    }

    static Component translatable(String key, Object... args) {
        TranslatableContents contents = new TranslatableContents(key, args);
        return () -> contents;
    }
}
