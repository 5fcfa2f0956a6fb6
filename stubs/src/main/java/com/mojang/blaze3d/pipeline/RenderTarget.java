// Stand-in for Minecraft (served by no registry): a frame buffer, of which nothing is ever drawn.
package com.mojang.blaze3d.pipeline;

/**
 * Empty in this stub, unlike the game's RenderTarget, which holds a size and buffer textures.
 */
public class RenderTarget {
}
