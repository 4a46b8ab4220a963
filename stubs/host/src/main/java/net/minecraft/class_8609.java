// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609): a server handler's server and connection.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import stubs.host.Host;

public abstract class class_8609 implements Host.Listener {
    /** server. */
    public final MinecraftServer field_45012;
    /** connection. */
    public final class_2535 field_45013;

    protected class_8609(MinecraftServer server, class_2535 connection) {
        this.field_45012 = server;
        this.field_45013 = connection;
    }

    /** disconnect: closes the connection; the client sees the reason. */
    public void method_52396(class_2561 reason) {
        field_45013.method_10747(reason);
    }
}
