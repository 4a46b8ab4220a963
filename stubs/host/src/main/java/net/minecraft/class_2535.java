// Stand-in for Minecraft's ClientConnection (class_2535): one end of an in-process connection.
package net.minecraft;

import java.util.concurrent.atomic.AtomicBoolean;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;
import stubs.host.Host;

public class class_2535 {
    private static final Host.Worker SERVER_IO = new Host.Worker("Netty Server IO");
    private static final Host.Worker CLIENT_IO = new Host.Worker("Netty Client IO");

    /** channel. */
    public final Channel field_11651 = new EmbeddedChannel();
    private final Host.Worker io;
    private final AtomicBoolean open;
    private class_2535 peer;
    private volatile Host.Listener listener;

    private class_2535(Host.Worker io, AtomicBoolean open) {
        this.io = io;
        this.open = open;
    }

    /** A new connection: the client's end first, the server's end second. */
    public static class_2535[] pair() {
        AtomicBoolean open = new AtomicBoolean(true);
        class_2535 client = new class_2535(CLIENT_IO, open);
        class_2535 server = new class_2535(SERVER_IO, open);
        client.peer = server;
        server.peer = client;
        return new class_2535[] {client, server};
    }

    /** Who gets what arrives at this end from now on. */
    public void listen(Host.Listener listener) {
        this.listener = listener;
    }

    /** Sends a packet to the other end, where it arrives on its network thread; dropped once closed. */
    public void send(Object packet) {
        if (open.get()) {
            peer.io.execute(() -> {
                Host.Listener target = peer.listener;
                if (target != null) {
                    target.receive(packet);
                }
            });
        }
    }

    /** isOpen. */
    public boolean method_10758() {
        return open.get();
    }

    /** disconnect: closes both ends; the other end learns the reason. */
    public void method_10747(class_2561 reason) {
        close(reason);
    }

    /** Closes both ends without a reason reaching either: a lost connection. */
    public void drop() {
        close(null);
    }

    private void close(class_2561 reason) {
        if (open.compareAndSet(true, false)) {
            notifyClosed(this, reason, false);
            notifyClosed(peer, reason, true);
        }
    }

    private static void notifyClosed(class_2535 end, class_2561 reason, boolean byPeer) {
        end.io.execute(() -> {
            Host.Listener target = end.listener;
            if (target != null) {
                target.closed(reason, byPeer);
            }
        });
    }
}
