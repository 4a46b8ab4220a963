// Stand-in for Fabric Loader's mixin setup: a java agent that applies the mods' mixin configs.
package stubs.agent;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // Surefire swaps System.err later; errors must still reach the real one.
        PrintStream err = System.err;
        MixinBootstrap.init();
        // One JVM hosts a server and a client, so the "client" mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonObject mod : mods()) {
            if (mod.has("mixins")) {
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // The entry's environment is ignored, so client-only configs load too; Fabric
                    // Loader applies them on that side only.
                    Mixins.addConfiguration(name(config, "config"));
                }
            }
        }
        // Without reaching the DEFAULT phase no mixin applies.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null
                        || name.startsWith("org/spongepowered/") || name.startsWith("stubs/agent/")) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    return MixinService.transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class without its mixins.
                    err.println("Mixin transformer failed on " + name);
                    t.printStackTrace(err);
                    err.flush();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }

    /** Every fabric.mod.json on the class path, as Fabric Loader finds the mods. */
    public static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            // Only class-path files count here; Fabric Loader also reads the mods folder and
            // nested jars.
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(in).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** A list entry of fabric.mod.json: a plain string, or an object holding it in {@code field}. */
    public static String name(JsonElement entry, String field) {
        return entry.isJsonObject() ? entry.getAsJsonObject().get(field).getAsString() : entry.getAsString();
    }
}
