// Stand-in for PacketEvents' user of a connection.
package com.github.retrooper.packetevents.protocol.player;

public final class User {

    private final UserProfile profile = new UserProfile(null, null);

    public UserProfile getProfile() {
        return profile;
    }
}
