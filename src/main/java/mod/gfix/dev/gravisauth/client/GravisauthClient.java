/*
 * Client-side setup for GravisAuth. It registers the skin payload through SkinSync, then adds two
 * receivers: one for auth messages during the configuration phase, passed to ClientAuthState with
 * the configuration network handler, and one for skin entries during play, applied to
 * GravisSkinRegistry. A disconnect listener empties that registry.
 */
package mod.gfix.dev.gravisauth.client;

import mod.gfix.dev.gravisauth.network.GravisAuthPayload;
import mod.gfix.dev.gravisauth.skin.GravisSkinPayload;
import mod.gfix.dev.gravisauth.skin.SkinSync;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class GravisauthClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("gravisauth.client");

    @Override
    public void onInitializeClient() {
        LOGGER.info("GravisAuth client has loaded!");

        SkinSync.registerPayload();

        // This receiver is registered with configuration networking, so it handles auth messages
        // that arrive before play starts rather than during play.
        ClientConfigurationNetworking.registerGlobalReceiver(
                GravisAuthPayload.TYPE,
                (payload, context) -> ClientAuthState.handle(payload.message(), context.networkHandler())
        );

        ClientPlayNetworking.registerGlobalReceiver(
                GravisSkinPayload.TYPE,
                (payload, context) -> GravisSkinRegistry.apply(payload.entries(), payload.self())
        );

        // The registry is cleared on every disconnect, so skins received from one server are not
        // kept for the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> GravisSkinRegistry.clear());
    }
}
