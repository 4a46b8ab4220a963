/*
 * Checks two cases for loading gravisauth.json from the config directory: a missing file is
 * recreated with defaults, and an existing file is used. TestGame.server() runs first so the file
 * exists to be saved. The saved text is written back in finally, because other tests load this
 * same file.
 */
package mod.gfix.dev.gravisauth.config;

import java.nio.file.Files;
import java.nio.file.Path;

import mod.gfix.dev.gravisauth.TestGame;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GravisAuthConfigTest {

    @Test
    void missingFileIsWrittenWithDefaultsAndAnExistingOneIsUsed() throws Exception {
        TestGame.server();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("gravisauth.json");
        String saved = Files.readString(file);
        try {
            Files.delete(file);
            GravisAuthConfig defaults = GravisAuthConfig.load();
            assertTrue(Files.isRegularFile(file));
            assertEquals(3, defaults.maxAttempts);
            assertEquals(5, defaults.throttleAttempts);
            assertEquals("localhost", defaults.database.host);

            // The file sets maxAttempts and a nested database object, and the load must read both
            // levels.
            Files.writeString(file, "{\"maxAttempts\": 7, \"database\": {\"host\": \"db.test\", \"port\": 3307}}");
            GravisAuthConfig loaded = GravisAuthConfig.load();
            assertEquals(7, loaded.maxAttempts);
            assertEquals("db.test", loaded.database.host);
            assertEquals(3307, loaded.database.port);
        } finally {
            Files.writeString(file, saved);
        }
    }
}
