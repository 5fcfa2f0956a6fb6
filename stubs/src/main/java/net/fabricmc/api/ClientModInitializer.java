// Stand-in for Fabric Loader (served by no registry): the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
