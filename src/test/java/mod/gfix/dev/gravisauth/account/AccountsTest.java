/*
 * Runs GravisAccountManager.authenticate and AuthTokens against the database, with accounts made
 * through TestGame. Each test creates its own account with a t_ prefix, so no two tests share
 * rows. The tests cover the status for each kind of bad input, throttling across letter case and
 * ERROR when the database port is wrong. They also check how tokens are stored, when they expire,
 * how verification affects them and the cap of ten per user.
 */
package mod.gfix.dev.gravisauth.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.account.GravisAccountManager.Status;

import org.junit.jupiter.api.Test;

import static mod.gfix.dev.gravisauth.TestGame.account;
import static mod.gfix.dev.gravisauth.TestGame.queryInt;
import static mod.gfix.dev.gravisauth.TestGame.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Password checks and login tokens against the real MariaDB. */
class AccountsTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets its own manager.
     */
    private final GravisAccountManager accounts = new GravisAccountManager();

    @Test
    void passwordCheck() throws Exception {
        int id = account("t_alice", "secret", true, "http://skins.test/a.png", "slim");
        // The username padded with spaces still gives OK, so authenticate trims it. The account's
        // UUID must match GravisUuid.fromUserId on the new row's id.
        GravisAccountManager.Result ok = accounts.authenticate(" t_alice ", "secret");
        assertEquals(Status.OK, ok.status());
        assertEquals(GravisUuid.fromUserId(id), ok.account().getUuid());
        assertEquals("http://skins.test/a.png", ok.account().getSkinUrl());
        assertEquals("slim", ok.account().getSkinModel());

        assertEquals(Status.BAD_PASSWORD, accounts.authenticate("t_alice", "wrong").status());
        assertEquals(Status.UNKNOWN, accounts.authenticate("t_nobody", "secret").status());
        // A blank name and a 33-character name both give UNKNOWN, the same status as a name with
        // no account.
        assertEquals(Status.UNKNOWN, accounts.authenticate("  ", "secret").status());
        assertEquals(Status.UNKNOWN, accounts.authenticate("x".repeat(33), "secret").status());

        // A wrong password gives BAD_PASSWORD even on an unverified account; NOT_VERIFIED appears
        // only once the password matches.
        account("t_unverified", "secret", false, null, null);
        assertEquals(Status.BAD_PASSWORD, accounts.authenticate("t_unverified", "wrong").status());
        assertEquals(Status.NOT_VERIFIED, accounts.authenticate("t_unverified", "secret").status());
    }

    @Test
    void throttledAfterFailuresWhateverTheCase() throws Exception {
        account("t_bob", "secret", true, null, null);
        // With the default throttleAttempts of 5, passes i = 0..4 alternate t_bob and T_BOB for
        // five BAD_PASSWORD results. The sixth call, T_Bob with the right password, is THROTTLED.
        // So failures are counted regardless of case, and throttling wins over a correct password.
        for (int i = 0; i < Gravisauth.CONFIG.throttleAttempts; i++) {
            assertEquals(Status.BAD_PASSWORD, accounts.authenticate(i % 2 == 0 ? "t_bob" : "T_BOB", "wrong").status());
        }
        assertEquals(Status.THROTTLED, accounts.authenticate("T_Bob", "secret").status());
    }

    @Test
    void errorWhenTheDatabaseIsUnreachable() throws Exception {
        account("t_carol", "secret", true, null, null);
        int port = Gravisauth.CONFIG.database.port;
        // Port 1 is set on the shared CONFIG, which is also what authenticate is expected to use.
        // The finally restores it so later tests in the JVM can reach the database.
        Gravisauth.CONFIG.database.port = 1;
        try {
            assertEquals(Status.ERROR, accounts.authenticate("t_carol", "secret").status());
        } finally {
            Gravisauth.CONFIG.database.port = port;
        }
    }

    @Test
    void tokens() throws Exception {
        int id = account("t_dave", "secret", true, null, null);
        String token = AuthTokens.issue(id);
        // The hex SHA-256 of the token must be stored for that user, while the raw token appears
        // in no row. So only the hash is kept.
        String hash = HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, queryInt("SELECT COUNT(*) FROM auth_tokens WHERE user_id = ? AND token_hash = ?", id, hash));
        assertEquals(0, queryInt("SELECT COUNT(*) FROM auth_tokens WHERE token_hash = ?", token));
        assertEquals(id, AuthTokens.verify(token).getId());

        assertNull(AuthTokens.verify("unknown-token"));
        // Moving expires_at one day into the past is enough for verify to return null.
        sql("UPDATE auth_tokens SET expires_at = NOW() - INTERVAL 1 DAY WHERE token_hash = ?", hash);
        assertNull(AuthTokens.verify(token));

        String unverified = AuthTokens.issue(id);
        // The token was issued while the account was verified; clearing the flag afterwards still
        // makes verify return null.
        sql("UPDATE users SET email_verified = 0 WHERE id = ?", id);
        assertNull(AuthTokens.verify(unverified));
    }

    @Test
    void eleventhTokenEvictsTheOldest() throws Exception {
        int id = account("t_erin", "secret", true, null, null);
        // One token, then ten more, makes eleven issued. The count stays at 10, the first token no
        // longer verifies, and a token issued after that still does.
        String first = AuthTokens.issue(id);
        for (int i = 0; i < 10; i++) {
            AuthTokens.issue(id);
        }
        assertEquals(10, queryInt("SELECT COUNT(*) FROM auth_tokens WHERE user_id = ?", id));
        assertNull(AuthTokens.verify(first));
        assertNotNull(AuthTokens.verify(AuthTokens.issue(id)));
    }
}
