package mod.gfix.dev.gravisauth.auth;

/**
 * Marks the login check of the thread running it, so PlayerManagerMixin lifts the whitelist
 * refusal there only; the whitelist applies again once the player has signed in.
 */
public final class LoginWhitelistPhase {

    private static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private LoginWhitelistPhase() {}

    public static void enter() {
        ACTIVE.set(true);
    }

    public static void exit() {
        // remove rather than set(false) so a pooled thread keeps no value; isActive reads false
        // again from the initial value. Each enter needs a matching exit.
        ACTIVE.remove();
    }

    public static boolean isActive() {
        return ACTIVE.get();
    }
}
