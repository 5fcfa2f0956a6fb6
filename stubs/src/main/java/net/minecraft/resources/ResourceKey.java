// Stand-in for Minecraft (served by no registry): the key of a dimension.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
