// Stand-in for Minecraft's PlayerManager (class_3324): the players in play, the whitelist and the ban list.
package net.minecraft;

import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import stubs.host.Host;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> whitelist = ConcurrentHashMap.newKeySet();
    private final Map<UUID, String> bans = new ConcurrentHashMap<>();
    private volatile boolean whitelistEnabled;

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayerList. */
    public List<class_3222> method_14571() {
        return players;
    }

    public void setWhitelistEnabled(boolean enabled) {
        whitelistEnabled = enabled;
    }

    public void whitelist(UUID uuid) {
        whitelist.add(uuid);
    }

    public void ban(UUID uuid, String reason) {
        bans.put(uuid, reason);
    }

    /** checkCanJoin: null, or why the player is refused (a ban first, then the whitelist). */
    public class_2561 method_14586(SocketAddress address, class_11560 entry) {
        // The address is ignored, so there are no IP bans or player limit here, unlike Minecraft,
        // which also refuses a join on those.
        UUID uuid = entry.profile().id();
        String ban = bans.get(uuid);
        if (ban != null) {
            return ban.isEmpty() ? class_2561.method_43471("multiplayer.disconnect.banned")
                    : class_2561.method_43470("Banned: " + ban);
        }
        if (whitelistEnabled && !whitelist.contains(uuid)) {
            return class_2561.method_43471("multiplayer.disconnect.not_whitelisted");
        }
        return null;
    }

    /** The player enters play: the list, the client and everyone in play are told, then JOIN fires. */
    void connect(class_2535 connection, GameProfile profile) {
        if (!connection.method_10758()) {
            return;
        }
        class_3222 player = new class_3222(profile);
        class_3244 handler = new class_3244(server, connection, player);
        players.add(player);
        connection.send(new Host.Joined(profile));
        sendPlayerList();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler,
                payload -> ServerPlayNetworking.send(player, payload), server);
    }

    /** The player's connection closed: he leaves the list, the others are told, then DISCONNECT fires. */
    void disconnect(class_3244 handler) {
        players.remove(handler.method_32311());
        sendPlayerList();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, server);
    }

    private void sendPlayerList() {
        List<GameProfile> profiles = players.stream().map(class_3222::method_7334).toList();
        players.forEach(player -> player.networkHandler.field_45013.send(new Host.PlayerList(profiles)));
    }
}
