/*
 * Draws a label after the name of each server-list entry whose address belongs to a group. On the
 * main address the label gives the number of other linked addresses; on any other member it names
 * the main address.
 */
package dev.meldario.serverlink.mixin;

import dev.meldario.serverlink.LinkStore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.resources.language.I18n;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerSelectionList.OnlineServerEntry.class)
abstract class OnlineServerEntryMixin {
	@Inject(method = "extractContent", at = @At("TAIL"))
	private void serverlink$mark(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float partialTick,
			CallbackInfo ci) {
		ServerSelectionList.OnlineServerEntry self = (ServerSelectionList.OnlineServerEntry) (Object) this;
		ServerData data = self.getServerData();
		LinkStore.Group group = LinkStore.groupOf(data.ip);
		if (group == null) return;

		Font font = Minecraft.getInstance().font;
		// Both sides are normalized, so Play.Host:25565 counts as the main when the main is
		// play.host.
		boolean main = LinkStore.normalize(data.ip).equals(LinkStore.normalize(group.main));
		String text = main
				? I18n.get("serverlink.entry.main", group.members.size() - 1)
				: I18n.get("serverlink.entry.member", group.main);

		// The label starts 6 pixels after the name, whose text begins 35 pixels into the content;
		// the room for it ends 80 pixels short of the right edge.
		int x = self.getContentX() + 35 + font.width(data.name) + 6;
		int room = self.getContentRight() - 80 - x;
		if (room < 20) return; // too narrow to show the label
		// plainSubstrByWidth cuts the label to the available room, so long text is truncated
		// rather than running past it.
		g.text(font, font.plainSubstrByWidth(text, room), x, self.getContentY() + 1,
				main ? 0xFFE8C060 : 0xFF7FB8E8, false);
	}
}
