// Stand-in for Minecraft's ClientConfigurationNetworkHandler (class_8674): the configuration phase on the client.
package net.minecraft;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import stubs.host.Host;

/**
 * Handles no vanilla configuration packets such as registries or tags, only payloads and the
 * finish signal.
 */
public class class_8674 extends class_8673 {
    public class_8674(class_310 client, class_2535 connection) {
        super(client, connection);
    }

    @Override
    public void receive(Object packet) {
        if (packet instanceof Host.Payload bytes) {
            class_8710 payload = Host.decode(PayloadTypeRegistry.configurationS2C(), bytes, field_45589);
            if (payload != null) {
                ClientConfigurationNetworking.receive(payload, this);
            }
        } else if (packet instanceof Host.FinishConfiguration) {
            // As vanilla: switch to play and answer ready.
            field_45589.listen(new class_634(client, field_45589));
            field_45589.send(new class_8736());
        }
    }
}
