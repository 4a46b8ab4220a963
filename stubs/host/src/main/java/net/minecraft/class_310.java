// Stand-in for Minecraft's MinecraftClient (class_310): a render thread, the screen and the connection to a server.
package net.minecraft;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import stubs.host.DisconnectedScreen;
import stubs.host.Host;

public class class_310 implements Executor {
    private static volatile class_310 instance;

    /** runDirectory. */
    public final File field_1697 = FabricLoader.getInstance().getGameDir().toFile();
    /** currentScreen. */
    public volatile class_437 field_1755;
    /** player: the local player, while in play. */
    public volatile class_742 field_1724;
    /** textRenderer. */
    public final class_327 field_1772 = new class_327();
    private final class_320 session;
    private final class_1060 textureManager = new class_1060();
    private final Host.Worker thread = new Host.Worker("Render thread");
    private volatile class_2535 connection;
    private volatile class_642 serverInfo;
    private volatile class_634 playHandler;
    private volatile class_2561 lastDisconnect;

    private class_310(String username) {
        this.session = new class_320(username);
    }

    /** Starts the client with the mods as that player, showing the title screen. */
    public static class_310 start(String username) {
        FabricLoader.getInstance().launch(EnvType.CLIENT);
        class_310 client = new class_310(username);
        instance = client;
        client.run(() -> client.method_1507(new class_442()));
        return client;
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Runs the task on the render thread and waits for it. */
    public void run(Runnable task) {
        thread.call(() -> {
            task.run();
            return null;
        });
    }

    /** Runs the task on the render thread and waits for its result. */
    public <T> T call(Callable<T> task) {
        return thread.call(task);
    }

    /** setScreen: a screen is initialised with the client's size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // A null screen stays null in this stub; Minecraft shows the title screen instead when no
        // world is loaded.
        if (screen != null) {
            // Every screen gets a fixed 427 by 240 here, not the window's scaled size.
            screen.method_25423(427, 240);
        }
    }

    /** getSession. */
    public class_320 method_1548() {
        return session;
    }

    /** getTextureManager. */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** getNetworkProxy. */
    public Proxy method_1487() {
        // Always NO_PROXY in this stub; Minecraft returns the proxy it was started with.
        return Proxy.NO_PROXY;
    }

    /** getCurrentServerEntry: null when not connected. */
    public class_642 method_1558() {
        return serverInfo;
    }

    /** getNetworkHandler: the play handler, null outside play. */
    public class_634 method_1562() {
        return playHandler;
    }

    /** The connection to the server, null when not connected. */
    public class_2535 connection() {
        return connection;
    }

    /** Why the last connection closed (null for a lost connection). */
    public class_2561 lastDisconnect() {
        return lastDisconnect;
    }

    /** disconnect: closes the connection with that reason, leaves play and shows the title screen. */
    public void method_73360(class_2561 reason) {
        class_2535 current = connection;
        if (current != null) {
            current.method_10747(reason);
        }
        leave(reason);
        method_1507(new class_442());
    }

    /** Joins the in-process server at that address as the session's player. */
    void connect(class_639 address, class_642 info) {
        serverInfo = info;
        class_2535 joined = MinecraftServer.join(address.toString(), session.method_1676(), end -> {
            connection = end;
            return new class_8674(this, end);
        });
        if (joined == null) {
            leave(class_2561.method_43470("Connection refused: no server at " + address));
            method_1507(new DisconnectedScreen(lastDisconnect));
        }
    }

    void enterPlay(class_634 handler, GameProfile profile) {
        if (handler.field_45589 == connection) {
            playHandler = handler;
            field_1724 = new class_742(profile);
            method_1507(null);
        }
    }

    /** The connection closed: leaves play; a reason from the server is shown. */
    void disconnected(class_2535 from, class_2561 reason, boolean byPeer) {
        execute(() -> {
            if (from == connection) {
                leave(reason);
                if (byPeer && reason != null) {
                    method_1507(new DisconnectedScreen(reason));
                }
            }
        });
    }

    private void leave(class_2561 reason) {
        class_634 play = playHandler;
        connection = null;
        serverInfo = null;
        playHandler = null;
        field_1724 = null;
        lastDisconnect = reason;
        if (play != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(play, this);
        }
    }
}
