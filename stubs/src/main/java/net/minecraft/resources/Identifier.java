// Stand-in for Minecraft (served by no registry): a namespaced id such as minecraft:overworld.
package net.minecraft.resources;

public final class Identifier {
    private final String namespace;
    private final String path;

    public Identifier(String namespace, String path) {
        // No character check, unlike Minecraft.
        this.namespace = namespace;
        this.path = path;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
