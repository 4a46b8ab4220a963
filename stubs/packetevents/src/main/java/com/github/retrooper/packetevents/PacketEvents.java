// Stand-in for PacketEvents' entry class.
package com.github.retrooper.packetevents;

public final class PacketEvents {

    /**
     * Always present here; PacketEvents returns one only after setAPI.
     */
    private static final PacketEventsAPI API = new PacketEventsAPI();

    private PacketEvents() {}

    public static PacketEventsAPI getAPI() {
        return API;
    }
}
