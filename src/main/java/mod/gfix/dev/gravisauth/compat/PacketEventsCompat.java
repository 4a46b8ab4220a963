/*
 * Points PacketEvents' channel mapping and user profile at a given UUID and name, using reflection
 * only, so nothing here needs PacketEvents at compile time. rekey resolves the API and its
 * protocol manager, calls setChannel, then calls updateUserProfile. Any failure is caught and
 * logged. Two shared flags throttle the logging: the first problem of any kind warns once per
 * process, and the first success logs at info while later successes log at debug.
 */
package mod.gfix.dev.gravisauth.compat;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import mod.gfix.dev.gravisauth.Gravisauth;

public final class PacketEventsCompat {

    /**
     * Set by the first warning from either warnOnce overload. After that no later warning is
     * logged, even for a different cause.
     */
    private static final AtomicBoolean FAILED = new AtomicBoolean();

    private static final AtomicBoolean FIRST_SUCCESS = new AtomicBoolean();

    private PacketEventsCompat() {}

    public static void rekey(Object channel, UUID uuid, String username) {
        if (channel == null) {
            warnOnce("Cannot re-key PacketEvents: connection has no channel");
            return;
        }
        try {
            Class<?> packetEvents = load("com.github.retrooper.packetevents.PacketEvents");
            // getAPI is static, which is why it is invoked with a null target.
            Object api = packetEvents.getMethod("getAPI").invoke(null);
            if (api == null) {
                warnOnce("Cannot re-key PacketEvents: API is not initialised");
                return;
            }
            // Methods are looked up on the declared return types, not on the runtime classes, so
            // each Method comes from the public API type.
            Class<?> apiType = packetEvents.getMethod("getAPI").getReturnType();
            Object protocolManager = apiType.getMethod("getProtocolManager").invoke(api);
            Class<?> protocolManagerType = apiType.getMethod("getProtocolManager").getReturnType();

            // setChannel is found with an Object parameter, so any channel object can be passed
            // through.
            protocolManagerType.getMethod("setChannel", UUID.class, Object.class).invoke(protocolManager, uuid, channel);
            updateUserProfile(protocolManager, protocolManagerType, channel, uuid, username);

            if (FIRST_SUCCESS.compareAndSet(false, true)) {
                Gravisauth.LOGGER.info("Re-keyed PacketEvents channel to the Gravis UUID");
            } else {
                Gravisauth.LOGGER.debug("Re-keyed PacketEvents channel for {}", uuid);
            }
        } catch (Throwable t) {
            warnOnce("Could not re-key PacketEvents (GrimAC)", t);
        }
    }

    private static void updateUserProfile(Object protocolManager, Class<?> protocolManagerType,
                                          Object channel, UUID uuid, String username) {
        // Failures here log only at debug and do not reach rekey's catch, so a profile update that
        // fails still leaves the channel mapping in place.
        try {
            Object user = protocolManagerType.getMethod("getUser", Object.class).invoke(protocolManager, channel);
            if (user == null) {
                return;
            }
            Class<?> userType = load("com.github.retrooper.packetevents.protocol.player.User");
            Object profile = userType.getMethod("getProfile").invoke(user);
            if (profile == null) {
                return;
            }
            Class<?> profileType = load("com.github.retrooper.packetevents.protocol.player.UserProfile");
            profileType.getMethod("setUUID", UUID.class).invoke(profile, uuid);
            // A null username leaves the profile's existing name unchanged.
            if (username != null) {
                profileType.getMethod("setName", String.class).invoke(profile, username);
            }
        } catch (Throwable t) {
            Gravisauth.LOGGER.debug("Could not update the PacketEvents user profile", t);
        }
    }

    /**
     * Tries this class's own loader first, then the thread context loader if it is set and
     * different. The false argument resolves the class without initialising it.
     */
    private static Class<?> load(String name) throws ClassNotFoundException {
        ClassLoader loader = PacketEventsCompat.class.getClassLoader();
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            if (context != null && context != loader) {
                return Class.forName(name, false, context);
            }
            throw e;
        }
    }

    private static void warnOnce(String message) {
        if (FAILED.compareAndSet(false, true)) {
            Gravisauth.LOGGER.warn(message);
        }
    }

    private static void warnOnce(String message, Throwable t) {
        if (FAILED.compareAndSet(false, true)) {
            Gravisauth.LOGGER.warn(message, t);
        }
    }
}
