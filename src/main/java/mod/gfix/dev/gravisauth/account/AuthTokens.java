package mod.gfix.dev.gravisauth.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HexFormat;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.database.GravisDatabase;

/**
 * Issues and verifies persistent login tokens. Only the SHA-256 hash of a token is ever stored,
 * so a leaked database does not reveal usable tokens.
 */
public final class AuthTokens {

    /**
     * Shared across all calls; the tokens it produces are the only secret, so it must stay a
     * cryptographic generator.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * 32 bytes give 256 bits of entropy and encode to 43 URL-safe Base64 characters without
     * padding.
     */
    private static final int TOKEN_BYTES = 32;

    /** How many login tokens a single account may hold at once. */
    private static final int MAX_TOKENS_PER_USER = 10;

    /** Tokens longer than this are rejected outright, before any hashing happens. */
    private static final int MAX_TOKEN_LENGTH = 512;

    private AuthTokens() {}

    /** Creates a fresh token for the user, storing only its hash. Returns the raw token. */
    public static String issue(int userId) {
        // The raw token exists only in memory and in the return value; the database sees just its
        // hash.
        byte[] bytes = new byte[TOKEN_BYTES];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);

        String sql = """
                INSERT INTO auth_tokens (user_id, token_hash, expires_at)
                VALUES (?, ?, ?)
                """;
        try (Connection conn = GravisDatabase.connect();
             PreparedStatement stmt = conn.prepareStatement(sql)) {
            stmt.setInt(1, userId);
            stmt.setString(2, hash(token));
            stmt.setTimestamp(3, expiry());
            stmt.executeUpdate();
        } catch (SQLException e) {
            Gravisauth.LOGGER.error("Could not store a login token for account #{}", userId, e);
            // A null return means no token was stored, so callers must not hand anything to the
            // client.
            return null;
        }

        // Runs after the insert so the new token counts toward the cap and is itself kept, being
        // the newest id.
        prune(userId);
        return token;
    }

    /**
     * Checks a presented token. On success returns the owning account and slides the expiry window.
     * The user must also be email-verified.
     */
    public static GravisAccount verify(String token) throws SQLException {
        // Rejects empty and oversized input before hashing, so a huge string never reaches the
        // digest.
        if (token == null || token.isEmpty() || token.length() > MAX_TOKEN_LENGTH) return null;
        String hash = hash(token);

        String select = """
                SELECT users.id, users.username,
                       users.skin_url, users.skin_model
                FROM auth_tokens
                JOIN users ON users.id = auth_tokens.user_id
                WHERE auth_tokens.token_hash = ?
                  AND auth_tokens.expires_at > NOW()
                  AND users.email_verified = 1
                LIMIT 1
                """;

        try (Connection conn = GravisDatabase.connect()) {
            int id;
            String username;
            String skinUrl;
            String skinModel;

            try (PreparedStatement stmt = conn.prepareStatement(select)) {
                stmt.setString(1, hash);
                try (ResultSet rs = stmt.executeQuery()) {
                    // No row covers an unknown hash, an expired token and an unverified email
                    // alike; the caller cannot tell which.
                    if (!rs.next()) return null;
                    id = rs.getInt("id");
                    username = rs.getString("username");
                    skinUrl = rs.getString("skin_url");
                    skinModel = rs.getString("skin_model");
                }
            }

            // Keep tokens that are actively used alive: push the expiry forward.
            try (PreparedStatement stmt = conn.prepareStatement("""
                    UPDATE auth_tokens
                    SET last_used_at = NOW(), expires_at = ?
                    WHERE token_hash = ?
                    """)) {
                // Sliding expiry: each successful use restarts the full lifetime from now, so a
                // token used at least once per lifetime never expires.
                stmt.setTimestamp(1, expiry());
                stmt.setString(2, hash);
                stmt.executeUpdate();
            }

            // The verified flag is always true here because the query only matches rows with
            // email_verified = 1.
            return new GravisAccount(id, username, true, GravisUuid.fromUserId(id), skinUrl, skinModel);
        }
    }

    /** Removes expired tokens and caps how many one account may hold, evicting the oldest logins. */
    private static void prune(int userId) {
        try (Connection conn = GravisDatabase.connect()) {
            // Clears expired tokens of every account, not just this one, piggybacking on each
            // issue.
            try (PreparedStatement stmt = conn.prepareStatement(
                    "DELETE FROM auth_tokens WHERE expires_at <= NOW()")) {
                stmt.executeUpdate();
            }

            // The inner select is wrapped in a derived table named keep because MySQL rejects
            // LIMIT directly inside an IN subquery. Highest ids are treated as newest logins; with
            // a cap of 10, an 11th token evicts the lowest id.
            try (PreparedStatement stmt = conn.prepareStatement("""
                    DELETE FROM auth_tokens
                    WHERE user_id = ?
                      AND id NOT IN (
                        SELECT id FROM (
                          SELECT id FROM auth_tokens
                          WHERE user_id = ?
                          ORDER BY id DESC
                          LIMIT ?
                        ) keep
                      )
                    """)) {
                stmt.setInt(1, userId);
                stmt.setInt(2, userId);
                stmt.setInt(3, MAX_TOKENS_PER_USER);
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            // Pruning failure only logs at debug level; the token was already stored, so issuing
            // still succeeds.
            Gravisauth.LOGGER.debug("Could not prune login tokens for account #{}", userId, e);
        }
    }

    private static Timestamp expiry() {
        // A configured lifetime of zero or less is raised to one day, so a token never expires on
        // creation.
        int days = Math.max(1, Gravisauth.CONFIG.tokenLifetimeDays);
        return Timestamp.from(Instant.now().plus(days, ChronoUnit.DAYS));
    }

    private static String hash(String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(token.getBytes(StandardCharsets.UTF_8));
            // Lower-case hex, 64 characters for a SHA-256 digest; stored and looked-up values must
            // use the same format.
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-256 is unavailable", e);
        }
    }
}
