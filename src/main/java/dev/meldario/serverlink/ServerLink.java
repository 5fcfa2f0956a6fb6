/*
 * Client entry point: loads the stored server groups from the Fabric config folder at startup. It
 * starts SelfTest only when the JVM system property serverlink.selfTest is set to true.
 */
package dev.meldario.serverlink;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shares one set of folders between several addresses of the same server.
 */
public final class ServerLink implements ClientModInitializer {
    public static final String MOD_ID = "serverlink";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LinkStore.load(FabricLoader.getInstance().getConfigDir());
        if (Boolean.getBoolean("serverlink.selfTest")) {
            SelfTest.start();
        }
    }
}
