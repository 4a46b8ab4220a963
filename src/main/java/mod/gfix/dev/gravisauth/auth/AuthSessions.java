package mod.gfix.dev.gravisauth.auth;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.crypto.GravisCrypto;
import mod.gfix.dev.gravisauth.mixin.ServerCommonNetworkHandlerAccessor;
import mod.gfix.dev.gravisauth.network.GravisAuthNetworking;

import net.minecraft.class_2561;
import net.minecraft.class_8610;
import net.minecraft.server.MinecraftServer;

/**
 * Keeps one {@link AuthSession} per pending login (keyed by connection handler) and drives the
 * keep-alive pings and the login timeout.
 */
public final class AuthSessions {

    /** How often every pending login gets a keep-alive so the handshake does not time out. */
    private static final long KEEP_ALIVE_SECONDS = 10;

    /**
     * Weak keys let an entry vanish once its handler is garbage-collected, even if remove is never
     * called.
     */
    private static final Map<class_8610, AuthSession> SESSIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * A single daemon thread runs every ping and timeout, so none of them blocks server shutdown.
     */
    private static final ScheduledExecutorService TIMEOUTS =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "gravisauth-timeout");
                thread.setDaemon(true);
                return thread;
            });

    private AuthSessions() {}

    public static AuthSession create(class_8610 handler) throws GeneralSecurityException {
        AuthSession session = new AuthSession(GravisCrypto.generateKeyPair(), Gravisauth.CONFIG.maxAttempts);
        // A second create for the same handler replaces the old session without closing it.
        SESSIONS.put(handler, session);
        return session;
    }

    public static AuthSession get(class_8610 handler) {
        return SESSIONS.get(handler);
    }

    public static void remove(class_8610 handler) {
        AuthSession session = SESSIONS.remove(handler);
        if (session != null) {
            // Closing stops any scheduled keep-alive and timeout tasks from acting on this
            // session.
            session.close();
        }
    }

    /**
     * Pings the player every {@link #KEEP_ALIVE_SECONDS} so the login handshake does not time out
     * while the password is typed, as long as the session is neither authenticated nor closed.
     */
    public static void scheduleKeepAlive(class_8610 handler, AuthSession session) {
        // The task runs every 10 seconds and cancels itself once the session is authenticated or
        // closed, so it no longer holds the handler.
        ScheduledFuture<?>[] task = new ScheduledFuture<?>[1];
        task[0] = TIMEOUTS.scheduleAtFixedRate(() -> {
            if (session.isAuthenticated() || session.isClosed()) {
                task[0].cancel(false);
                return;
            }

            try {
                MinecraftServer server = ((ServerCommonNetworkHandlerAccessor) handler).gravisAuth$getServer();
                // The packet is sent on the server thread; the state is checked again there
                // because it may change between scheduling and execution.
                server.execute(() -> {
                    if (session.isAuthenticated() || session.isClosed()) return;
                    try {
                        GravisAuthNetworking.sendKeepAlive(handler);
                    } catch (Exception ignored) {
                        // A failed ping is ignored; the next run tries again.
                    }
                });
            } catch (Exception ignored) {
                // The handler is unusable; skip this ping.
            }
        }, KEEP_ALIVE_SECONDS, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
    }

    /** Disconnects the player if they did not log in within the configured timeout. */
    public static void scheduleTimeout(class_8610 handler, AuthSession session) {
        // Never time out sooner than 15 seconds, whatever the configuration says.
        int seconds = Math.max(15, Gravisauth.CONFIG.loginTimeoutSeconds);

        TIMEOUTS.schedule(() -> {
            if (session.isAuthenticated() || session.isClosed()) return;
            // Closed before the disconnect is queued, so a login arriving in between finds the
            // session closed.
            session.close();

            MinecraftServer server =
                    ((ServerCommonNetworkHandlerAccessor) handler).gravisAuth$getServer();
            server.execute(() -> {
                // Only authentication is rechecked here, since this task has itself just closed
                // the session.
                if (!session.isAuthenticated()) {
                    handler.method_52396(class_2561.method_43470("GravisAuth: login timed out"));
                }
            });
        }, seconds, TimeUnit.SECONDS);
    }
}
