// Stand-in for Fabric API's ServerConfigurationNetworking: configuration payloads on the server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8610;
import net.minecraft.class_8710;
import stubs.host.Host;

public final class ServerConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPacketHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            ConfigurationPacketHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_8610 handler, class_8710 payload) {
        handler.field_45013.send(new Host.Payload(PayloadTypeRegistry.configurationS2C().encode(payload)));
    }

    /** Hands a received payload to the receiver of its id, on the network thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_8610 handler) {
        var receiver = (ConfigurationPacketHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (receiver != null) {
            receiver.receive(payload, () -> handler);
        }
    }

    public interface ConfigurationPacketHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's context gives only the network handler; Fabric API's context also provides a
     * response sender.
     */
    public interface Context {
        class_8610 networkHandler();
    }
}
