// Stand-in for PacketEvents' user profile: the UUID and name it is given.
package com.github.retrooper.packetevents.protocol.player;

import java.util.UUID;

public final class UserProfile {

    private volatile UUID uuid;
    private volatile String name;

    public UserProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
