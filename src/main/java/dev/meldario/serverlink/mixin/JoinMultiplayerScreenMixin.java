/*
 * Adds a link button to the bottom row of the multiplayer server screen. The button opens
 * LinkScreen for the selected online server entry and is kept active only while such an entry is
 * selected.
 */
package dev.meldario.serverlink.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.meldario.serverlink.ui.LinkScreen;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.ServerSelectionList;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(JoinMultiplayerScreen.class)
abstract class JoinMultiplayerScreenMixin extends Screen {
    @Shadow
    protected ServerSelectionList serverSelectionList;

    @Unique
    private Button serverlink$link;

    private JoinMultiplayerScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs just before the header-and-footer layout visits its widgets, so the new button is
     * already in the row when that visit happens.
     */
    @Inject(method = "init",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/layouts/HeaderAndFooterLayout;visitWidgets(Ljava/util/function/Consumer;)V"))
    private void serverlink$addButton(CallbackInfo ci,
                                      @Local(ordinal = 2) LinearLayout bottom) {
        JoinMultiplayerScreen self = (JoinMultiplayerScreen) (Object) this;
        serverlink$link = bottom.addChild(Button.builder(Component.translatable("serverlink.button"), b -> {
                    AbstractSelectionList.Entry selected = serverSelectionList.getSelected();
                    // Clicking does nothing unless an online server entry is selected.
                    if (selected instanceof ServerSelectionList.OnlineServerEntry e) {
                        minecraft.gui.setScreen(new LinkScreen(self, e.getServerData()));
                    }
                })
                .width(74)
                .tooltip(Tooltip.create(Component.translatable("serverlink.button.tooltip")))
                .build());

        // the row holds five buttons; on small windows give everyone room
        int w = Math.min(74, (this.width - 16 - 16) / 5);
        if (w < 74) {
            bottom.visitChildren(el -> {
                // Only AbstractWidget children are resized; other layout elements keep their size.
                if (el instanceof AbstractWidget aw) aw.setWidth(w);
            });
        }
    }

    @Inject(method = "onSelectedChange", at = @At("TAIL"))
    private void serverlink$updateButton(CallbackInfo ci) {
        // Guards the case where onSelectedChange runs before init has created the button.
        if (serverlink$link != null) {
            serverlink$link.active = serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry;
        }
    }
}
