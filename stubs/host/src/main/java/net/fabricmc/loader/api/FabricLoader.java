// Stand-in for Fabric Loader's API: the mods found by their fabric.mod.json, entrypoints, directories.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import stubs.agent.MixinAgent;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = MixinAgent.mods();
    /** Entrypoint instances by class name, one per class. */
    private final Map<String, Object> instances = new HashMap<>();
    private volatile EnvType side;
    private boolean mainRan;
    private boolean clientRan;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> mod.has("id") && id.equals(mod.get("id").getAsString()));
    }

    public EnvType getEnvironmentType() {
        // Null until launch is first called in this stub, whereas Fabric Loader always reports the
        // side it was started on.
        return side;
    }

    public Path getGameDir() {
        String dir = System.getProperty("stubs.gameDir");
        return Path.of(dir == null ? "" : dir).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path dir = getGameDir().resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        synchronized (instances) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                    String name = MixinAgent.name(entry, "value");
                    Object instance = instances.get(name);
                    if (instance == null) {
                        instance = create(name);
                        instances.put(name, instance);
                    }
                    found.add(type.cast(instance));
                }
            }
        }
        return found;
    }

    /**
     * The host's own start: the first call fixes the environment type; the "main" entrypoints run
     * once per JVM, and the "client" ones once when a client starts.
     */
    public synchronized void launch(EnvType side) {
        if (this.side == null) {
            this.side = side;
        }
        if (!mainRan) {
            mainRan = true;
            getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        }
        if (side == EnvType.CLIENT && !clientRan) {
            clientRan = true;
            getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Fabric Loader reports an entrypoint that cannot be created with its
            // EntrypointException, but this stub throws IllegalStateException instead.
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
