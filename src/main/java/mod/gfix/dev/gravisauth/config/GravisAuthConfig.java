package mod.gfix.dev.gravisauth.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import mod.gfix.dev.gravisauth.Gravisauth;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The server settings, read from {@code gravisauth.json} in the config directory. A missing file is
 * written with the defaults.
 */
public class GravisAuthConfig {

    private static final String FILE_NAME = "gravisauth.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** When false, players join as in vanilla without the login. */
    public boolean enabled = true;
    /** Failed logins allowed on one connection before the player is disconnected. */
    public int maxAttempts = 3;
    public int loginTimeoutSeconds = 60;
    /** Failed logins for one username within throttleMinutes before further ones are refused. */
    public int throttleAttempts = 5;
    public int throttleMinutes = 5;
    public int tokenLifetimeDays = 30;
    public Database database = new Database();

    public static class Database {
        public String host = "localhost";
        public int port = 3306;
        public String database = "gravis";
        public String username = "gravis";
        public String password = "";
    }

    /**
     * Gson fills the object made by the no-argument constructor, so keys absent from the file keep
     * the defaults below.
     */
    public static GravisAuthConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        try {
            if (Files.isRegularFile(path)) {
                GravisAuthConfig config = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), GravisAuthConfig.class);
                // fromJson gives null for an empty file; that case falls through and the file is
                // overwritten with the defaults.
                if (config != null) {
                    return config;
                }
            }
            GravisAuthConfig defaults = new GravisAuthConfig();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(defaults), StandardCharsets.UTF_8);
            return defaults;
        } catch (IOException e) {
            Gravisauth.LOGGER.error("Could not read {}, using the defaults", path, e);
            return new GravisAuthConfig();
        }
    }
}
