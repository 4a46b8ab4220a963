// Stand-in for Minecraft's dedicated server (MinecraftServer): a server thread and a player list, joined in-process.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_3248;
import net.minecraft.class_3324;
import net.minecraft.class_639;
import stubs.host.Host;

public class MinecraftServer implements Executor {
    private static final Map<String, MinecraftServer> SERVERS = new ConcurrentHashMap<>();

    private final String address;
    private final Host.Worker thread = new Host.Worker("Server thread");
    private final class_3324 playerManager = new class_3324(this);

    private MinecraftServer(String address) {
        this.address = address;
    }

    /** Starts a dedicated server with the mods and registers it under that address for in-process joins. */
    public static MinecraftServer start(String address) {
        FabricLoader.getInstance().launch(EnvType.SERVER);
        MinecraftServer server = new MinecraftServer(class_639.method_2950(address).toString());
        SERVERS.put(server.address, server);
        return server;
    }

    /** Joins the server at that address as that player (offline profile): the client's end, null without a server. */
    public static class_2535 join(String address, String username, Function<class_2535, Host.Listener> listener) {
        MinecraftServer server = SERVERS.get(class_639.method_2950(address).toString());
        if (server == null) {
            return null;
        }
        class_2535[] ends = class_2535.pair();
        ends[0].listen(listener.apply(ends[0]));
        GameProfile profile = new GameProfile(
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8)), username);
        class_3248 login = new class_3248(server, ends[1]);
        server.execute(() -> login.method_52419(profile));
        return ends[0];
    }

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** getPlayerManager. */
    public class_3324 method_3760() {
        return playerManager;
    }
}
