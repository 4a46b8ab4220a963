package mod.gfix.dev.gravisauth.account;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.database.GravisDatabase;

/**
 * Authenticates players against the {@code users} table.
 */
public class GravisAccountManager {

    /**
     * A valid bcrypt hash. Compared against whenever the username does not exist, so a login
     * attempt costs the same time as an attempt against a real account and a remote caller cannot
     * enumerate which usernames are registered.
     */
    private static final String DUMMY_HASH =
            "$2y$10$92IXUNpkjO0rOQ5byMi.Ye4oKoEa3Ro9llC/.og/at2.uheWG/igi";

    public enum Status {
        OK,
        UNKNOWN,        // username is invalid or does not exist
        BAD_PASSWORD,
        NOT_VERIFIED,   // password is correct but the email is not confirmed yet
        THROTTLED,
        ERROR,
    }

    /**
     * Result of an authentication attempt.
     */
    public record Result(Status status, GravisAccount account) {
        /**
         * Used for every non-OK outcome, so account is null unless status is OK.
         */
        public static Result of(Status status) {
            return new Result(status, null);
        }
    }

    // Failed-login tracking per lower-cased username, to slow down brute-forcing.
    private record Failures(int count, long windowStart) {}

    /**
     * Static, so throttling state is shared by all manager instances and lives only in memory; a
     * restart clears it.
     */
    private static final Map<String, Failures> FAILURES = new ConcurrentHashMap<>();

    /**
     * Checks the given credentials against the {@code users} table.
     */
    public Result authenticate(String username, String password) {
        // A null username is treated like an empty one and ends as UNKNOWN without touching the
        // database or the throttle.
        String name = username == null ? "" : username.trim();
        // The 32-character limit applies after trimming surrounding whitespace.
        if (name.isEmpty() || name.length() > 32) return Result.of(Status.UNKNOWN);

        // Throttling is keyed case-insensitively so varying letter case cannot reset the counter,
        // while the lookup still uses the trimmed name as typed.
        String key = name.toLowerCase(Locale.ROOT);
        // Checked before any bcrypt work so a throttled name costs no hashing.
        if (isThrottled(key)) return Result.of(Status.THROTTLED);

        String query = """
                SELECT id, username, email_verified, password_hash,
                       skin_url, skin_model
                FROM users
                WHERE username = ?
                LIMIT 1
                """;

        try (Connection conn = GravisDatabase.connect();
             PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, name);

            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    // Pay for a real comparison (dummy hash) so the response time does not reveal
                    // whether the username exists.
                    BCrypt.verifyer().verify(password.toCharArray(), DUMMY_HASH);
                    // Unknown names also count as failures, keeping throttle behaviour identical
                    // for real and missing accounts.
                    registerFailure(key);
                    return Result.of(Status.UNKNOWN);
                }

                String passwordHash = rs.getString("password_hash");
                // An account with no stored hash can never log in with any password.
                boolean passwordOk = passwordHash != null && !passwordHash.isEmpty()
                        && BCrypt.verifyer().verify(password.toCharArray(), passwordHash).verified;

                if (!passwordOk) {
                    registerFailure(key);
                    return Result.of(Status.BAD_PASSWORD);
                }

                // The counter resets on a correct password even when the email is still
                // unverified.
                FAILURES.remove(key);

                // Checked only after the password matches, so NOT_VERIFIED is never revealed to
                // someone without the password.
                if (!rs.getBoolean("email_verified")) {
                    return Result.of(Status.NOT_VERIFIED);
                }

                int id = rs.getInt("id");
                String resolvedName = rs.getString("username");

                GravisAccount account = new GravisAccount(
                        id,
                        resolvedName,
                        true,
                        GravisUuid.fromUserId(id),
                        rs.getString("skin_url"),
                        rs.getString("skin_model")
                );
                return new Result(Status.OK, account);
            }
        } catch (SQLException e) {
            Gravisauth.LOGGER.error("Database error while authenticating {}", name, e);
            return Result.of(Status.ERROR);
        }
    }

    private boolean isThrottled(String key) {
        Failures failures = FAILURES.get(key);
        if (failures == null) return false;

        long window = Gravisauth.CONFIG.throttleMinutes * 60_000L;
        // Windows are fixed, not sliding: they start at the first failure and are dropped once
        // older than throttleMinutes, e.g. 5 minutes = 300000 ms.
        if (System.currentTimeMillis() - failures.windowStart() > window) {
            FAILURES.remove(key);
            return false;
        }
        // With throttleAttempts = 5, the sixth attempt inside the window is refused.
        return failures.count() >= Gravisauth.CONFIG.throttleAttempts;
    }

    private void registerFailure(String key) {
        long now = System.currentTimeMillis();
        long window = Gravisauth.CONFIG.throttleMinutes * 60_000L;
        // compute runs atomically per key, so concurrent failures for one name are all counted.
        FAILURES.compute(key, (k, current) -> {
            // New window if there is none yet or it has expired.
            if (current == null || now - current.windowStart() > window) {
                return new Failures(1, now);
            }
            return new Failures(current.count() + 1, current.windowStart());
        });
    }
}
