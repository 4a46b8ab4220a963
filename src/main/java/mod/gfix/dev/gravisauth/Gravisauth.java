package mod.gfix.dev.gravisauth;

import mod.gfix.dev.gravisauth.config.GravisAuthConfig;
import mod.gfix.dev.gravisauth.network.GravisAuthNetworking;
import mod.gfix.dev.gravisauth.skin.SkinSync;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main entrypoint: loads the settings and starts the server side of the handshake and the skin
 * sync.
 */
public class Gravisauth implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("gravisauth");

    /** The settings from config/gravisauth.json, loaded when the mod initialises. */
    public static GravisAuthConfig CONFIG;

    @Override
    public void onInitialize() {
        // CONFIG stays null until this line, so it is loaded before the handshake and the skin
        // sync are started.
        CONFIG = GravisAuthConfig.load();
        GravisAuthNetworking.initialize();
        SkinSync.initialize();
        LOGGER.info("GravisAuth has loaded (authentication {})", CONFIG.enabled ? "enabled" : "disabled");
    }
}
