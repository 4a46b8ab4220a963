package mod.gfix.dev.gravisauth.auth;

import java.security.KeyPair;

/**
 * State of one in-flight login: the keypair used for this exchange and the number of
 * failed attempts on it.
 */
public final class AuthSession {

    private final KeyPair keyPair;
    private final long createdAt;
    private final int maxAttempts;

    /**
     * Attempts, authenticated and closed are plain fields mutated from both the server thread and
     * the timeout thread without synchronization.
     */
    private int attempts;
    private boolean authenticated;
    private boolean closed;

    public AuthSession(KeyPair keyPair, int maxAttempts) {
        this.keyPair = keyPair;
        this.maxAttempts = maxAttempts;
        this.createdAt = System.currentTimeMillis();
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    /** Records a failed login. Returns true if the player may try again. */
    public boolean registerFailure() {
        attempts++;
        // With maxAttempts = 3 the third failure returns false; a max of zero or less refuses
        // after the first failure.
        return attempts < maxAttempts;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        this.closed = true;
    }
}
