// Stand-in host internals: what travels over an in-process connection, and the named threads.
package stubs.host;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_8710;

public final class Host {
    /** Gets what the other end of a connection sends, on this end's network thread. */
    public interface Listener {
        void receive(Object packet);

        /** The connection closed: reason is null for a lost connection; byPeer when the other end closed it. */
        void closed(class_2561 reason, boolean byPeer);
    }

    /** A custom payload, encoded with the codec registered for its phase and direction. */
    public record Payload(byte[] bytes) {
    }

    /** Server to client: configuration is over, answer ready. */
    public record FinishConfiguration() {
    }

    /** Server to client: the player entered play with that profile. */
    public record Joined(GameProfile profile) {
    }

    /** Server to client: the profiles of everyone in play. */
    public record PlayerList(List<GameProfile> profiles) {
    }

    /** Decodes a received payload; one that fails to decode closes the connection, as in the game. */
    public static class_8710 decode(PayloadTypeRegistry<?> registry, Payload packet, class_2535 connection) {
        try {
            return registry.decode(packet.bytes());
        } catch (RuntimeException e) {
            connection.method_10747(class_2561.method_43470("Could not decode a payload: " + e));
            return null;
        }
    }

    /** One named daemon thread running tasks in order; a failing task is printed and the next one runs. */
    public static final class Worker implements Executor {
        private final ExecutorService service;
        private volatile Thread thread;

        public Worker(String name) {
            service = Executors.newSingleThreadExecutor(task -> {
                thread = new Thread(task, name);
                thread.setDaemon(true);
                return thread;
            });
        }

        @Override
        public void execute(Runnable task) {
            service.execute(() -> {
                try {
                    task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        /** Runs the task on this thread and waits (at most 30 s) for its result. */
        public <T> T call(Callable<T> task) {
            try {
                return Thread.currentThread() == thread ? task.call() : service.submit(task).get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
