// Stand-in for Minecraft's ClientCommonNetworkHandler (class_8673): the client's side of a connection.
package net.minecraft;

import stubs.host.Host;

public abstract class class_8673 implements Host.Listener {
    protected final class_310 client;
    /** connection. */
    protected final class_2535 field_45589;

    protected class_8673(class_310 client, class_2535 connection) {
        this.client = client;
        this.field_45589 = connection;
    }

    @Override
    public void closed(class_2561 reason, boolean byPeer) {
        client.disconnected(field_45589, reason, byPeer);
    }
}
