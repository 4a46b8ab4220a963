package mod.gfix.dev.gravisauth.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The player's saved GravisAuth login.
 *
 * <p>After a successful login the server may issue a fresh long-lived token;
 * this store keeps it so the next game start signs the player in with it
 * instead of asking for a password again. Stored as a small JSON file in the
 * config directory, restricted to the user where the file system supports
 * it.</p>
 */
@Environment(EnvType.CLIENT)
public final class ClientLoginStore {

    /**
     * The file sits in the Fabric config directory. write() also uses this name plus ".tmp" for
     * its temporary file.
     */
    private static final String FILE_NAME = "gravisauth-client.json";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ClientLoginStore() {}

    /** The saved credentials, as the server expects them on the next login. */
    @Environment(EnvType.CLIENT)
    public record SavedLogin(String username, String token) {}

    @Environment(EnvType.CLIENT)
    private static final class Data {
        String username;
        String token;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** The saved login, or {@code null} when there is none (or it is unreadable). */
    public static SavedLogin load() {
        Path path = file();
        if (!Files.isRegularFile(path)) {
            return null;
        }

        try {
            Data data = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Data.class);
            // A file without a usable token counts as no saved login, even when it has a username.
            if (data == null || data.token == null || data.token.isBlank()) {
                return null;
            }
            // A missing username becomes "". ClientAuthState ignores a saved login with a blank
            // username, so this token is never sent.
            return new SavedLogin(data.username == null ? "" : data.username, data.token);
        } catch (Exception e) {
            GravisauthClient.LOGGER.warn("Could not read {}", path, e);
            return null;
        }
    }

    /** Saves the login the server just issued us. A blank token is ignored. */
    public static void save(String username, String token) {
        // A blank token leaves any existing file untouched.
        if (token == null || token.isBlank()) {
            return;
        }

        Data data = new Data();
        data.username = username;
        data.token = token;
        write(GSON.toJson(data));
    }

    /** Forgets the saved login, e.g. when it has been revoked or logged out. */
    public static void clear() {
        try {
            // Clearing when no file exists is not an error.
            Files.deleteIfExists(file());
        } catch (IOException e) {
            GravisauthClient.LOGGER.warn("Could not delete {}", file(), e);
        }
    }

    private static void write(String json) {
        Path path = file();
        try {
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            // Write to a temporary file first, then move it into place.
            Path temporary = path.resolveSibling(path.getFileName() + ".tmp");
            // Permissions are narrowed on the temporary file before the move, and again on the
            // final path.
            Files.writeString(temporary, json, StandardCharsets.UTF_8);
            restrict(temporary);

            try {
                // With an atomic move, a reader sees either the old file or the new one whole.
                // Where the move is not supported, the plain move replaces the file
                // non-atomically.
                Files.move(temporary, path,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING);
            }
            restrict(path);
        } catch (IOException e) {
            GravisauthClient.LOGGER.warn("Could not save {}", path, e);
        }
    }

    /**
     * On file systems without POSIX permissions this throws UnsupportedOperationException, which
     * is deliberately swallowed.
     */
    private static void restrict(Path path) {
        try {
            Files.setPosixFilePermissions(path, EnumSet.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE
            ));
        } catch (UnsupportedOperationException | IOException e) {
            // Permissions could not be changed: the file keeps whatever permissions it got.
        }
    }
}
