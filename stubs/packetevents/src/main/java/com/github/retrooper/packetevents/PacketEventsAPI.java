// Stand-in for PacketEvents' API object.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.manager.protocol.ProtocolManager;

/**
 * Concrete here; PacketEvents' own PacketEventsAPI is abstract and generic.
 */
public final class PacketEventsAPI {

    private final ProtocolManager protocolManager = new ProtocolManager();

    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
