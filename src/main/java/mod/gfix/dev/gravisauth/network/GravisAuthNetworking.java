package mod.gfix.dev.gravisauth.network;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.account.AuthTokens;
import mod.gfix.dev.gravisauth.account.GravisAccount;
import mod.gfix.dev.gravisauth.account.GravisAccountManager;
import mod.gfix.dev.gravisauth.auth.AuthSession;
import mod.gfix.dev.gravisauth.auth.AuthSessions;
import mod.gfix.dev.gravisauth.compat.LuckPermsCompat;
import mod.gfix.dev.gravisauth.compat.PacketEventsCompat;
import mod.gfix.dev.gravisauth.crypto.GravisCrypto;
import mod.gfix.dev.gravisauth.mixin.ClientConnectionAccessor;
import mod.gfix.dev.gravisauth.mixin.ServerCommonNetworkHandlerAccessor;
import mod.gfix.dev.gravisauth.mixin.ServerConfigurationNetworkHandlerAccessor;
import mod.gfix.dev.gravisauth.skin.SkinRegistry;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

/**
 * The server side of the Gravis auth handshake, carried in configuration
 * phase payloads (see {@link GravisAuthPayload}).
 *
 * <p>Wire format:</p>
 * <ol>
 *   <li>S→C {@code challenge:&lt;server public key&gt;}</li>
 *   <li>either C→S {@code auth:&lt;client public key&gt;:&lt;encrypted blob&gt;}
 *       with {@code username\0password} inside it, or
 *       C→S {@code token:&lt;client public key&gt;:&lt;encrypted blob&gt;}
 *       with {@code username\0token} inside it</li>
 *   <li>S→C {@code ok:&lt;encrypted blob&gt;} with {@code username\0token} inside
 *       on success, {@code ok} when there is no token to send, or
 *       {@code fail:&lt;reason&gt;}, after which the client may retry while the
 *       session allows it</li>
 * </ol>
 *
 * <p>A rejected token is answered with {@code fail:}{@value #TOKEN_INVALID}.</p>
 *
 * <p>Payloads are encrypted with a key derived from the server's session key
 * pair and the client's public key.</p>
 */
public final class GravisAuthNetworking {

    private static final String CHALLENGE_PREFIX = "challenge:";
    private static final String AUTH_PREFIX = "auth:";
    private static final String TOKEN_PREFIX = "token:";
    private static final String FAIL_PREFIX = "fail:";
    private static final String OK = "ok";
    /** A successful login carrying a login token in its payload. */
    private static final String OK_PREFIX = "ok:";
    private static final String KEEP_ALIVE = "ping";

    /** The failure reason sent when a saved login token is rejected. */
    public static final String TOKEN_INVALID = "token-invalid";

    private static final GravisAccountManager ACCOUNTS = new GravisAccountManager();

    private GravisAuthNetworking() {
    }

    /**
     * Registers the payload type in both directions and the server receiver.
     */
    public static void initialize() {
        PayloadTypeRegistry.configurationS2C().register(GravisAuthPayload.TYPE, GravisAuthPayload.CODEC);
        PayloadTypeRegistry.configurationC2S().register(GravisAuthPayload.TYPE, GravisAuthPayload.CODEC);

        // The receiver runs on the network thread; the handler and session state are only touched
        // on the server thread.
        ServerConfigurationNetworking.registerGlobalReceiver(GravisAuthPayload.TYPE, (payload, context) -> {
            class_8610 handler = context.networkHandler();
            MinecraftServer server = ((ServerCommonNetworkHandlerAccessor) handler).gravisAuth$getServer();
            // Handle the response on the server thread.
            server.execute(() -> handleResponse(handler, payload.message()));
        });
    }

    /** Sends the server challenge, opening the handshake. */
    public static void sendChallenge(class_8610 handler, String publicKey) {
        send(handler, CHALLENGE_PREFIX + publicKey);
    }

    /** Sends a keep-alive ping. */
    public static void sendKeepAlive(class_8610 handler) {
        send(handler, KEEP_ALIVE);
    }

    private static void send(class_8610 handler, String message) {
        ServerConfigurationNetworking.send(handler, new GravisAuthPayload(message));
    }

    private static void handleResponse(class_8610 handler, String message) {
        if (!Gravisauth.CONFIG.enabled) {
            return;
        }
        AuthSession session = AuthSessions.get(handler);
        // Messages after authentication, after close, or for connections with no session are
        // dropped silently, so a late retry cannot authenticate twice or count as a failure.
        if (session == null || session.isClosed() || session.isAuthenticated() || message == null) {
            return;
        }
        boolean tokenLogin;
        if (message.startsWith(AUTH_PREFIX)) {
            tokenLogin = false;
        } else if (message.startsWith(TOKEN_PREFIX)) {
            tokenLogin = true;
        } else {
            // Unknown prefixes, including keep-alive replies, are ignored and do not use up a
            // retry.
            return;
        }
        // The limit of 3 keeps any further colons inside the encrypted blob; e.g. "auth:K:a:b"
        // yields ["auth", "K", "a:b"].
        String[] parts = message.split(":", 3);
        if (parts.length != 3) {
            fail(handler, session, "Malformed authentication response");
            return;
        }

        String username;
        String secret;
        SecretKeySpec key;
        try {
            PublicKey clientKey = GravisCrypto.decodePublicKey(parts[1]);
            key = GravisCrypto.deriveKey(session.getKeyPair().getPrivate(), clientKey);
            byte[] plaintext = GravisCrypto.decrypt(key, parts[2]);
            // Only the first zero byte separates the fields, so the username can hold no zero byte
            // while the secret may contain more.
            int separator = -1;
            for (int i = 0; i < plaintext.length; i++) {
                if (plaintext[i] == 0) {
                    separator = i;
                    break;
                }
            }
            if (separator < 0) {
                fail(handler, session, "Malformed credentials");
                return;
            }
            username = new String(plaintext, 0, separator, StandardCharsets.UTF_8);
            // A trailing separator gives an empty secret, which is passed on to verification as
            // is.
            secret = new String(plaintext, separator + 1, plaintext.length - separator - 1, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Decoding the key, the key agreement or the decryption failed.
            Gravisauth.LOGGER.warn("Rejected authentication response", e);
            fail(handler, session, "Could not read credentials");
            return;
        }

        if (tokenLogin) {
            GravisAccount account;
            try {
                // Token logins ignore the username sent by the client; the account comes only from
                // the token.
                account = AuthTokens.verify(secret);
            } catch (SQLException e) {
                Gravisauth.LOGGER.error("Database error while validating a login token", e);
                fail(handler, session, "Authentication unavailable");
                return;
            }
            if (account == null) {
                fail(handler, session, TOKEN_INVALID);
                return;
            }
            Gravisauth.LOGGER.info("Authenticated {} with a saved login", account.getUsername());
            succeed(handler, session, account, secret, key);
            return;
        }

        GravisAccountManager.Result result = ACCOUNTS.authenticate(username, secret);
        switch (result.status()) {
            case OK -> {
                // A fresh token is issued on every password login and sent back to the client for
                // later token logins.
                succeed(handler, session, result.account(),
                        AuthTokens.issue(result.account().getId()), key);
            }
            case NOT_VERIFIED ->
                fail(handler, session, "Verify your email address on accounts.example first");
            case THROTTLED ->
                fail(handler, session, "Too many failed attempts, try again later");
            case ERROR -> {
                Gravisauth.LOGGER.error("Authentication database error for {}", username);
                fail(handler, session, "Authentication unavailable");
            }
            // Every other status, including unknown accounts and wrong passwords, gets the same
            // message so the two are not told apart.
            default ->
                fail(handler, session, "Invalid username or password");
        }
    }

    private static void succeed(class_8610 handler, AuthSession session, GravisAccount account,
            String token, SecretKeySpec key) {
        // Marked authenticated before anything else so payloads arriving meanwhile are dropped by
        // handleResponse.
        session.setAuthenticated(true);

        SkinRegistry.put(account.getUuid(), account.getSkinUrl(), account.getSkinModel());

        // The configuration handler's profile is replaced so the rest of the login uses the Gravis
        // account's UUID and name.
        GameProfile profile = new GameProfile(account.getUuid(), account.getUsername());
        ((ServerConfigurationNetworkHandlerAccessor) handler).gravisAuth$setProfile(profile);
        // Let PacketEvents know the account's identity on this channel.
        class_2535 connection = ((ServerCommonNetworkHandlerAccessor) handler).gravisAuth$getConnection();
        PacketEventsCompat.rekey(
                ((ClientConnectionAccessor) connection).gravisAuth$getChannel(),
                account.getUuid(), account.getUsername());
        // The token is sent before configuration ends, while the configuration channel is still
        // open.
        sendToken(handler, account, token, key);
        Gravisauth.LOGGER.info("Authenticated {} as Gravis account #{}",
                account.getUsername(), account.getId());

        MinecraftServer server = ((ServerCommonNetworkHandlerAccessor) handler).gravisAuth$getServer();

        // With LuckPerms present, its data is preloaded before the
        // configuration phase ends.
        if (!LuckPermsCompat.isAvailable()) {
            finishConfiguration(handler);
            return;
        }

        // The preload is capped at 10 seconds; a timeout counts as an error and disconnects
        // instead of finishing configuration.
        LuckPermsCompat.preload(account.getUuid(), account.getUsername())
                .orTimeout(10, TimeUnit.SECONDS)
                .whenComplete((ignored, error) -> server.execute(() -> {
                    if (error != null) {
                        Gravisauth.LOGGER.warn("Could not load LuckPerms data for {}", account.getUsername(), error);
                        handler.method_52396(class_2561.method_43470(
                                "GravisAuth: permissions are unavailable, please try again later"));
                        return;
                    }
                    finishConfiguration(handler);
                }));
    }

    private static void finishConfiguration(class_8610 handler) {
        // Failure here is only logged, leaving the connection in the configuration phase.
        try {
            ((ServerConfigurationNetworkHandlerAccessor) handler).gravisAuth$endConfiguration();
        } catch (Exception e) {
            Gravisauth.LOGGER.warn("Could not finish the configuration phase", e);
        }
    }

    /**
     * Answers a successful login with the token, encrypted with the session
     * key. Without a token, or if encrypting it fails, a plain {@code ok} is
     * sent instead.
     */
    private static void sendToken(class_8610 handler, GravisAccount account, String token, SecretKeySpec key) {
        if (token == null) {
            send(handler, OK);
            return;
        }
        try {
            String payload = account.getUsername() + '\0' + token;
            // Encrypted with the same key derived from the client's response, so only that client
            // can read the token.
            String encrypted = GravisCrypto.encrypt(key, payload.getBytes(StandardCharsets.UTF_8));
            send(handler, OK_PREFIX + encrypted);
        } catch (Exception e) {
            Gravisauth.LOGGER.warn("Could not send the saved-login token for {}", account.getUsername(), e);
            send(handler, OK);
        }
    }

    private static void fail(class_8610 handler, AuthSession session, String reason) {
        // The session decides how many failures are allowed; once it refuses, the session is
        // closed and the player disconnected with the reason.
        boolean mayRetry = session.registerFailure();
        if (mayRetry) {
            send(handler, FAIL_PREFIX + reason);
        } else {
            session.close();
            handler.method_52396(class_2561.method_43470("GravisAuth: " + reason));
        }
    }
}
