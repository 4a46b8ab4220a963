/*
 * Drives the server's side of login through remote clients. Each Player connects, takes the
 * challenge, and answers with encrypted credentials or a saved token. The tests then check the ok,
 * fail and ping replies, the disconnect reasons, and which identity ends up online. The server is
 * started once for the class. Tests may change the shared Gravisauth.CONFIG because
 * restoreSettings reloads it from file after each test.
 */
package mod.gfix.dev.gravisauth.network;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.TestGame;
import mod.gfix.dev.gravisauth.account.AuthTokens;
import mod.gfix.dev.gravisauth.account.GravisUuid;
import mod.gfix.dev.gravisauth.auth.AuthSession;
import mod.gfix.dev.gravisauth.auth.AuthSessions;
import mod.gfix.dev.gravisauth.config.GravisAuthConfig;
import mod.gfix.dev.gravisauth.mixin.ClientConnectionAccessor;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.host.RemoteClient;

import static mod.gfix.dev.gravisauth.TestGame.account;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The server's side of the login, through the stand-in server with the mod's mixins applied. */
class ServerLoginTest {

    /**
     * An unknown account and a wrong password get this same text, as
     * wrongPasswordsMayRetryUntilMaxAttempts checks.
     */
    private static final String INVALID = "Invalid username or password";

    @BeforeAll
    static void start() {
        TestGame.server();
    }

    @AfterEach
    void restoreSettings() {
        // Tests change the attempt limits, the database port, the timeout and the enabled flag;
        // reloading from the file undoes all of them, since no test writes the file.
        Gravisauth.CONFIG = GravisAuthConfig.load();
    }

    /**
     * Finds an online player by profile name, or null when none matches; tests use the null to
     * assert that a name is absent.
     */
    static class_3222 online(String name) {
        return TestGame.server().method_3760().method_14571().stream()
                .filter(player -> player.method_7334().name().equals(name)).findFirst().orElse(null);
    }

    @Test
    void startRunsTheEntrypointAndAppliesTheMixins() {
        assertNotNull(Gravisauth.CONFIG);
        // Casting to Object first lets the instanceof compile whatever class_2535 declares; the
        // check is true only if the mixin added the accessor interface.
        assertTrue((Object) class_2535.pair()[0] instanceof ClientConnectionAccessor);
    }

    @Test
    void challengeHoldsThePlayerUntilAuthenticated() throws Exception {
        Player player = new Player("Alex");
        // Even after the client reports ready, play must not start within 500 ms while the
        // challenge is unanswered.
        player.client.sendReady();
        assertFalse(player.client.waitForPlay(500));
        player.client.close();
    }

    @Test
    void passwordLoginReplacesTheIdentity() throws Exception {
        int id = account("t_frank", "secret", true, null, null);
        Player player = new Player("Steve");
        String token = player.login("t_frank", "secret");
        assertEquals(id, AuthTokens.verify(token).getId());
        assertTrue(player.client.waitForPlay(5000));
        // The player online under the account name has the UUID derived from the id, and no player
        // named Steve remains.
        assertEquals(GravisUuid.fromUserId(id), online("t_frank").method_5667());
        assertNull(online("Steve"));
        player.client.close();
    }

    @Test
    void wrongPasswordsMayRetryUntilMaxAttempts() throws Exception {
        account("t_gina", "secret", true, null, null);
        Player player = new Player("Gina");
        // Three failures in all. The first two get a fail reply and allow a retry, and an unknown
        // name counts like a wrong password. The third ends the connection with the same text
        // prefixed by "GravisAuth: ".
        player.send("auth", "t_gina", "wrong");
        assertEquals(INVALID, player.next("fail:"));
        player.send("auth", "t_nobody", "secret");
        assertEquals(INVALID, player.next("fail:"));
        player.send("auth", "t_gina", "wrong");
        assertEquals("GravisAuth: " + INVALID, player.reason());
    }

    @Test
    void eachRefusalHasItsMessage() throws Exception {
        // The attempt limit of 10 keeps this test's many refusals from disconnecting. The throttle
        // of 1 means that after t_ivy's single wrong password, even her right one is refused as
        // throttled.
        Gravisauth.CONFIG.maxAttempts = 10;
        Gravisauth.CONFIG.throttleAttempts = 1;
        account("t_hank", "secret", false, null, null);
        account("t_ivy", "secret", true, null, null);
        Player player = new Player("Hank");
        // t_hank was created with false as the third account argument, and its correct password is
        // refused with the email message.
        player.send("auth", "t_hank", "secret");
        assertEquals("Verify your email address on accounts.example first", player.next("fail:"));
        player.send("auth", "t_ivy", "wrong");
        player.next("fail:");
        player.send("auth", "t_ivy", "secret");
        assertEquals("Too many failed attempts, try again later", player.next("fail:"));

        // "auth:no-key" has no second colon and is refused as malformed. "auth:bad:key" has all
        // three parts, so it gets further and fails when the credentials are read.
        player.client.send(new GravisAuthPayload("auth:no-key"));
        assertEquals("Malformed authentication response", player.next("fail:"));
        player.client.send(new GravisAuthPayload("auth:bad:key"));
        assertEquals("Could not read credentials", player.next("fail:"));

        // With the database port set to 1, the attempt gets its own fail reply rather than a
        // disconnect.
        Gravisauth.CONFIG.database.port = 1;
        player.send("auth", "t_hank", "secret");
        assertEquals("Authentication unavailable", player.next("fail:"));
        player.client.close();
    }

    @Test
    void savedTokenSignsIn() throws Exception {
        int id = account("t_jack", "secret", true, null, null);
        Player first = new Player("Jack");
        String token = first.login("t_jack", "secret");
        first.client.close();

        Player player = new Player("Jack");
        // The name part is "ignored", so the sign-in rests on the token alone.
        player.send("token", "ignored", token);
        assertNotNull(player.next("ok:"));
        assertTrue(player.client.waitForPlay(5000));
        player.client.close();

        Player expired = new Player("Jack");
        // Once its row expires a day in the past, the saved token must fail with the same text as
        // a token that never existed.
        TestGame.sql("UPDATE auth_tokens SET expires_at = NOW() - INTERVAL 1 DAY WHERE user_id = ?", id);
        expired.send("token", "t_jack", token);
        assertEquals(GravisAuthNetworking.TOKEN_INVALID, expired.next("fail:"));
        expired.send("token", "t_jack", "unknown");
        assertEquals(GravisAuthNetworking.TOKEN_INVALID, expired.next("fail:"));
        expired.client.close();
    }

    @Test
    void waitingLoginIsPingedThenTimesOut() throws Exception {
        Gravisauth.CONFIG.loginTimeoutSeconds = 1;
        account("t_nora", "secret", true, null, null);
        Player signedIn = new Player("Nora");
        // Taken before login, while Nora's session is the newest pending one, so the reference
        // points at her handler.
        WeakReference<Object> handler = newestHandler();
        signedIn.login("t_nora", "secret");
        long start = System.currentTimeMillis();
        Player player = new Player("Idle");
        // The idle player first receives a bare ping (nothing after the prefix). Although
        // loginTimeoutSeconds is 1, the assertion below needs at least 14,000 ms between Nora's
        // login and this disconnect.
        assertEquals("", player.next("ping"));
        assertEquals("GravisAuth: login timed out", player.reason());
        assertTrue(System.currentTimeMillis() - start >= 14_000);
        // Once the signed-in player's keep-alive has ended, nothing holds its handler.
        signedIn.client.close();
        // Collects garbage repeatedly until the weak reference clears, which shows that Nora's
        // closed client left nothing holding her handler.
        TestGame.await("the handler to be released", () -> {
            System.gc();
            return handler.get() == null;
        });
    }

    /** The configuration handler of the newest pending login, held weakly. */
    @SuppressWarnings("unchecked")
    private static WeakReference<Object> newestHandler() throws Exception {
        // SESSIONS is a private static field, so it is read by reflection with a null receiver.
        Field field = AuthSessions.class.getDeclaredField("SESSIONS");
        field.setAccessible(true);
        Map<Object, AuthSession> sessions = (Map<Object, AuthSession>) field.get(null);
        synchronized (sessions) {
            // The entry with the largest getCreatedAt is the newest login; orElseThrow fails the
            // test when no login is pending.
            return new WeakReference<>(sessions.entrySet().stream()
                    .max(Comparator.comparingLong(entry -> entry.getValue().getCreatedAt())).orElseThrow().getKey());
        }
    }

    @Test
    void whitelistAppliesToTheAccountAndBansStillRefuse() throws Exception {
        int id = account("t_kim", "secret", true, null, null);
        class_3324 players = TestGame.server().method_3760();
        // The whitelist holds only the account's derived UUID, yet login succeeds under the
        // unlisted name NotListed.
        players.setWhitelistEnabled(true);
        players.whitelist(GravisUuid.fromUserId(id));
        // The ban is on Mallory's offline-mode UUID, the name-based UUID of "OfflinePlayer:" plus
        // the name.
        players.ban(UUID.nameUUIDFromBytes("OfflinePlayer:Mallory".getBytes(StandardCharsets.UTF_8)), "");
        try {
            Player player = new Player("NotListed");
            player.login("t_kim", "secret");
            assertTrue(player.client.waitForPlay(5000));
            player.client.close();

            RemoteClient banned = RemoteClient.connect(TestGame.ADDRESS, "Mallory");
            assertTrue(banned.waitForDisconnect(5000));
            assertEquals("multiplayer.disconnect.banned", banned.disconnectReason().getString());
            // An empty list means the ban refused Mallory before any mod message such as the
            // challenge was sent.
            assertTrue(banned.received().isEmpty());
        } finally {
            // Only the whitelist switch is reset here; the whitelist and ban entries stay in
            // place.
            players.setWhitelistEnabled(false);
        }
    }

    @Test
    void disabledJoinsAsInVanilla() throws Exception {
        // With the mod disabled, the client receives no payload and plays under its own connecting
        // name.
        Gravisauth.CONFIG.enabled = false;
        RemoteClient client = RemoteClient.connect(TestGame.ADDRESS, "Vanilla");
        assertTrue(client.waitForPlay(5000));
        assertTrue(client.received().isEmpty());
        assertNotNull(online("Vanilla"));
        client.close();
    }
}
