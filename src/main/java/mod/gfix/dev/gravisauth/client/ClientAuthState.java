package mod.gfix.dev.gravisauth.client;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.spec.SecretKeySpec;

import mod.gfix.dev.gravisauth.crypto.GravisCrypto;
import mod.gfix.dev.gravisauth.mixin.client.ClientCommonNetworkHandlerAccessor;
import mod.gfix.dev.gravisauth.network.GravisAuthNetworking;
import mod.gfix.dev.gravisauth.network.GravisAuthPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_8674;

/**
 * Tracks the GravisAuth handshake in progress.
 *
 * <p>Stores the handshake state and opens the login screen on the client
 * thread when the server asks for credentials. The configuration connection is
 * remembered so the player can be disconnected if they cancel. Fresh key
 * material is generated for every challenge.</p>
 */
@Environment(EnvType.CLIENT)
public final class ClientAuthState {

    private static PublicKey serverKey;
    private static KeyPair keyPair;

    /** The configuration connection of the current attempt, kept for Esc. */
    private static class_2535 connection;

    private static String pendingUsername;

    /** Non-null while a token login is awaiting the server's verdict. */
    private static String busyMessage;

    /** Whether the current attempt signed in with a saved token. */
    private static boolean tokenAttempt;

    private ClientAuthState() {}

    /**
     * Handles a packet arriving from the server.
     *
     * <p>{@code ok:<reply>} carries the fresh long-lived login token, encrypted
     * with the shared session key; the client stores it for the next game
     * start.</p>
     */
    public static void handle(String message, class_8674 handler) {
        if (handler != null) {
            connection = ((ClientCommonNetworkHandlerAccessor) handler).gravisAuth$getConnection();
        }
        if (message == null) {
            return;
        }

        if (message.startsWith("challenge:")) {
            beginChallenge(message.substring("challenge:".length()));
        } else if (message.equals("ok")) {
            finish(null);
        } else if (message.startsWith("ok:")) {
            finish(message.substring("ok:".length()));
        } else if (message.startsWith("fail:")) {
            fail(message.substring("fail:".length()));
        }
    }

    /** The server offered a key - prepare a fresh session and ask for credentials. */
    private static void beginChallenge(String publicKeyBase64) {
        reset();

        try {
            serverKey = GravisCrypto.decodePublicKey(publicKeyBase64);
            keyPair = GravisCrypto.generateKeyPair();
        } catch (Exception e) {
            GravisauthClient.LOGGER.error("Could not read the server challenge", e);
            return;
        }

        ClientLoginStore.SavedLogin saved = ClientLoginStore.load();
        class_310 client = class_310.method_1551();

        if (saved != null && saved.username() != null && !saved.username().isBlank()) {
            // Sign in with the saved token; the screen only shows the busy message meanwhile.
            pendingUsername = saved.username();
            tokenAttempt = true;
            busyMessage = "Signing in with your saved login…";
            client.execute(() -> {
                client.method_1507(new GravisAuthScreen());
                submitToken(saved.username(), saved.token());
            });
        } else {
            client.execute(() -> client.method_1507(new GravisAuthScreen()));
        }
    }

    /** The server accepted us; store the refreshed token, then close the screen. */
    private static void finish(String encryptedToken) {
        String username = pendingUsername;

        if (encryptedToken != null && !encryptedToken.isEmpty()) {
            try {
                String plaintext = new String(
                        GravisCrypto.decrypt(sessionKey(), encryptedToken),
                        StandardCharsets.UTF_8
                );

                int separator = plaintext.indexOf('\u0000');
                if (separator > 0) {
                    String name = plaintext.substring(0, separator);
                    String token = plaintext.substring(separator + 1);

                    if (!token.isBlank()) {
                        ClientLoginStore.save(name, token);
                        username = name;
                    }
                }
            } catch (Exception e) {
                GravisauthClient.LOGGER.warn("Could not read the saved-login token", e);
            }
        }

        busyMessage = null;
        tokenAttempt = false;
        pendingUsername = username;
        connection = null;

        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1755 instanceof GravisAuthScreen) {
                client.method_1507(null);
            }
        });
    }

    /** Cancels the login, disconnecting the player from the server. */
    public static void cancel() {
        class_2535 active = connection;
        connection = null;

        GravisauthClient.LOGGER.info("Login cancelled by the player");
        reset();

        class_310 client = class_310.method_1551();
        if (active != null) {
            active.method_10747(class_2561.method_43470("Login cancelled"));
        }
        client.method_1507(new class_500(new class_442()));
    }

    /** The server rejected our answer. */
    private static void fail(String reason) {
        /* A rejected token means the saved login is dead; forget it so the player
           is not taken through the same dead end again. */
        boolean rejectedToken = tokenAttempt
                && GravisAuthNetworking.TOKEN_INVALID.equals(reason);
        if (rejectedToken) {
            ClientLoginStore.clear();
        }
        tokenAttempt = false;
        busyMessage = null;

        String shown = rejectedToken
                ? "Saved login expired. Enter your password."
                : reason;

        class_310 client = class_310.method_1551();
        client.execute(() -> {
            class_437 currentScreen = client.field_1755;
            if (currentScreen instanceof GravisAuthScreen screen) {
                screen.setError(shown);
            }
        });
    }

    /** Whether there is a handshake waiting for credentials. */
    public static boolean isReady() {
        return serverKey != null && keyPair != null;
    }

    public static String pendingUsername() {
        return pendingUsername;
    }

    /** Non-null while a token login is in flight, for the login screen to show. */
    public static String busyMessage() {
        return busyMessage;
    }

    /** Encrypts the player's credentials and sends them to the server. */
    public static void submit(String username, String password) {
        tokenAttempt = false;
        pendingUsername = username;
        sendCredentials("auth:", username + "\u0000" + password);
    }

    /** Signs in with a saved long-lived login token. */
    private static void submitToken(String username, String token) {
        tokenAttempt = true;
        pendingUsername = username;
        sendCredentials("token:", username + "\u0000" + token);
    }

    private static void sendCredentials(String prefix, String credentials) {
        if (!isReady() || connection == null || !connection.method_10758()) {
            showError("Connection to the server was lost. Press Esc to go back.");
            return;
        }

        try {
            String encrypted = GravisCrypto.encrypt(
                    sessionKey(),
                    credentials.getBytes(StandardCharsets.UTF_8)
            );
            String clientPublicKey = GravisCrypto.encodePublicKey(keyPair.getPublic());

            ClientConfigurationNetworking.send(
                    new GravisAuthPayload(prefix + clientPublicKey + ":" + encrypted)
            );
        } catch (Exception e) {
            GravisauthClient.LOGGER.error("Could not send the authentication response", e);
            showError("Connection to the server was lost. Press Esc to go back.");
        }
    }

    private static SecretKeySpec sessionKey() throws GeneralSecurityException {
        return GravisCrypto.deriveKey(keyPair.getPrivate(), serverKey);
    }

    private static void reset() {
        serverKey = null;
        keyPair = null;
        pendingUsername = null;
        busyMessage = null;
        tokenAttempt = false;
    }

    private static void showError(String message) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            class_437 currentScreen = client.field_1755;
            if (currentScreen instanceof GravisAuthScreen screen) {
                screen.setError(message);
            }
        });
    }
}
