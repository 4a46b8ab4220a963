// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the play phase on the client.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import stubs.host.Host;

public class class_634 extends class_8673 {
    private final List<class_640> playerList = new CopyOnWriteArrayList<>();

    public class_634(class_310 client, class_2535 connection) {
        super(client, connection);
    }

    /** The entries of the players in play. */
    public List<class_640> playerList() {
        return playerList;
    }

    @Override
    public void receive(Object packet) {
        if (packet instanceof Host.Payload bytes) {
            class_8710 payload = Host.decode(PayloadTypeRegistry.playS2C(), bytes, field_45589);
            if (payload != null) {
                ClientPlayNetworking.receive(payload, this);
            }
        } else if (packet instanceof Host.Joined joined) {
            client.execute(() -> client.enterPlay(this, joined.profile()));
        } else if (packet instanceof Host.PlayerList list) {
            client.execute(() -> {
                // The whole list is replaced on each update, while Minecraft adds and removes
                // single entries as its packets say.
                playerList.clear();
                list.profiles().forEach(profile -> playerList.add(new class_640(profile)));
            });
        }
    }
}
