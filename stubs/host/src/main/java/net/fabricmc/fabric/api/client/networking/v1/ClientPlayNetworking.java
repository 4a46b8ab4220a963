// Stand-in for Fabric API's ClientPlayNetworking: play payloads on the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Hands a received payload to the receiver of its id, on the network thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_634 handler) {
        // Runs the receiver on the calling thread, whereas Fabric API runs play receivers on the
        // client thread.
        var receiver = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (receiver != null) {
            receiver.receive(payload, () -> handler);
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_634 networkHandler();
    }
}
