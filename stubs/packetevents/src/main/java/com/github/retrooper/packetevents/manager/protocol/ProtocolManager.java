// Stand-in for PacketEvents' protocol manager: channels by player UUID, users by channel.
package com.github.retrooper.packetevents.manager.protocol;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.github.retrooper.packetevents.protocol.player.User;

public final class ProtocolManager {

    private final Map<UUID, Object> channels = new ConcurrentHashMap<>();
    private final Map<Object, User> users = new ConcurrentHashMap<>();

    public void setChannel(UUID uuid, Object channel) {
        channels.put(uuid, channel);
    }

    public Object getChannel(UUID uuid) {
        return channels.get(uuid);
    }

    /** The user for a channel, created when the channel is first seen. */
    public User getUser(Object channel) {
        // An unseen channel gets a new user; PacketEvents gives null.
        return users.computeIfAbsent(channel, c -> new User());
    }
}
