// Stand-in for another player's Minecraft client: joins in-process and keeps what the server sends it.
package stubs.host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8736;
import net.minecraft.server.MinecraftServer;

public final class RemoteClient implements Host.Listener {
    private volatile class_2535 connection;
    private volatile boolean configuration = true;
    private final List<class_8710> received = new ArrayList<>();
    /** Received payloads that waitFor has not taken yet. */
    private final List<class_8710> pending = new ArrayList<>();
    private boolean play;
    private boolean closed;
    private class_2561 reason;

    /** Joins the server registered under that address as that player. */
    public static RemoteClient connect(String address, String username) {
        RemoteClient client = new RemoteClient();
        if (MinecraftServer.join(address, username, end -> {
            client.connection = end;
            return client;
        }) == null) {
            throw new IllegalStateException("No server at " + address);
        }
        return client;
    }

    @Override
    public synchronized void receive(Object packet) {
        if (packet instanceof Host.Payload bytes) {
            class_8710 payload = Host.decode(configuration ? PayloadTypeRegistry.configurationS2C()
                    : PayloadTypeRegistry.playS2C(), bytes, connection);
            if (payload != null) {
                received.add(payload);
                pending.add(payload);
            }
        } else if (packet instanceof Host.FinishConfiguration) {
            configuration = false;
            connection.send(new class_8736());
        } else if (packet instanceof Host.Joined) {
            play = true;
        }
        notifyAll();
    }

    @Override
    public synchronized void closed(class_2561 reason, boolean byPeer) {
        closed = true;
        play = false;
        this.reason = reason;
        notifyAll();
    }

    /** Sends a payload to the server in the current phase. */
    public void send(class_8710 payload) {
        connection.send(new Host.Payload((configuration ? PayloadTypeRegistry.configurationC2S()
                : PayloadTypeRegistry.playC2S()).encode(payload)));
    }

    /** Sends ready without waiting for the server to finish configuration. */
    public void sendReady() {
        connection.send(new class_8736());
    }

    /** Quits, as a player leaving the game. */
    public void close() {
        connection.method_10747(class_2561.method_43470("Disconnected"));
    }

    public synchronized List<class_8710> received() {
        return List.copyOf(received);
    }

    /** Why the server closed the connection; null while open or when it was lost. */
    public synchronized class_2561 disconnectReason() {
        return reason;
    }

    /** Takes the first payload of that type matching the test that waitFor has not taken; null on timeout. */
    public synchronized <T extends class_8710> T waitFor(Class<T> type, Predicate<T> test, long millis) {
        waitUntil(() -> pending.stream().anyMatch(p -> type.isInstance(p) && test.test(type.cast(p))), millis);
        for (class_8710 payload : pending) {
            if (type.isInstance(payload) && test.test(type.cast(payload))) {
                pending.remove(payload);
                return type.cast(payload);
            }
        }
        return null;
    }

    public boolean waitForPlay(long millis) {
        return waitUntil(() -> play, millis);
    }

    public boolean waitForDisconnect(long millis) {
        return waitUntil(() -> closed, millis);
    }

    private synchronized boolean waitUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!done.getAsBoolean()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
