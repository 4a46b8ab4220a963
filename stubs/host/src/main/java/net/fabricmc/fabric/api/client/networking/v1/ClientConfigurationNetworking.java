// Stand-in for Fabric API's ClientConfigurationNetworking: configuration payloads on the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2535;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8674;
import net.minecraft.class_8710;
import stubs.host.Host;

public final class ClientConfigurationNetworking {
    private static final Map<class_2960, ConfigurationPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            ConfigurationPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Sends to the server on the client's current connection. */
    public static void send(class_8710 payload) {
        class_2535 connection = class_310.method_1551().connection();
        if (connection == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        connection.send(new Host.Payload(PayloadTypeRegistry.configurationC2S().encode(payload)));
    }

    /** Hands a received payload to the receiver of its id, on the network thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload, class_8674 handler) {
        var receiver = (ConfigurationPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479().id());
        if (receiver != null) {
            receiver.receive(payload, () -> handler);
        }
    }

    public interface ConfigurationPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * This stub's context gives only the network handler; Fabric API's context also gives the
     * client and a response sender.
     */
    public interface Context {
        class_8674 networkHandler();
    }
}
