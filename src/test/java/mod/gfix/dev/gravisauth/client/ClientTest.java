/*
 * Drives the shared client through the mod's screens. It covers the login form's checks and server
 * reasons, and signing in by itself from the saved login in gravisauth-client.json until the token
 * is gone. It also covers Esc, submitting after the connection drops, and the mod menu's config
 * screen. Before each test the saved login is cleared and t_olga is recreated. After each test the
 * config is reloaded from its file and the client disconnects. The tests check only the rendered
 * text, the screen types, the connection state and the saved file.
 */
package mod.gfix.dev.gravisauth.client;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import com.terraformersmc.modmenu.api.ModMenuApi;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.TestGame;
import mod.gfix.dev.gravisauth.config.GravisAuthConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_442;
import net.minecraft.class_500;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import static mod.gfix.dev.gravisauth.TestGame.account;
import static mod.gfix.dev.gravisauth.TestGame.await;
import static mod.gfix.dev.gravisauth.TestGame.connect;
import static mod.gfix.dev.gravisauth.TestGame.fields;
import static mod.gfix.dev.gravisauth.TestGame.press;
import static mod.gfix.dev.gravisauth.TestGame.shown;
import static mod.gfix.dev.gravisauth.TestGame.typeLogin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The player's side: the stand-in client with the mod joins the stand-in server. */
class ClientTest {

    /**
     * The saved-login file that the tests check for owner-only permissions, for its contents and
     * for being deleted.
     */
    private static final Path SAVED = FabricLoader.getInstance().getConfigDir().resolve("gravisauth-client.json");

    /**
     * The same client object as every other test class, so screens left behind carry over unless
     * disconnect runs.
     */
    private final class_310 client = TestGame.client();
    private int id;

    @BeforeEach
    void signedOut() throws Exception {
        // Clearing first means no test starts by signing in with a token left over from an earlier
        // test.
        ClientLoginStore.clear();
        // The fresh id is kept so a test can delete that user's tokens.
        id = account("t_olga", "secret", true, null, null);
    }

    @AfterEach
    void disconnect() {
        // Reloading the config from its file undoes any database port a test changed. disconnect
        // is also called in the middle of tests for the same reset.
        Gravisauth.CONFIG = GravisAuthConfig.load();
        client.run(() -> client.method_73360(class_2561.method_43470("Test over")));
    }

    private void openLoginScreen() throws InterruptedException {
        connect();
        await("the login screen", () -> client.field_1755 instanceof GravisAuthScreen);
    }

    private void awaitShown(String text) throws InterruptedException {
        await(text, () -> shown().contains(text));
    }

    private void pressKey(int key) {
        client.run(() -> client.field_1755.method_25404(new class_11908(key, 0, 0)));
    }

    @Test
    void loginScreenChecksTheFormAndShowsTheServersReason() throws Exception {
        openLoginScreen();
        // The username field opens holding "Steve", the name the client was started with.
        assertEquals("Steve", fields(client.field_1755).get(0).method_1882());
        // Empty fields and a missing password are each refused with their own message, and the
        // form stays usable afterwards.
        typeLogin("", "");
        awaitShown("Enter your Gravis username");
        typeLogin("t_olga", "");
        awaitShown("Enter your password");
        assertTrue(shown().contains("[Log in]"));

        client.run(() -> {
            fields(client.field_1755).get(1).method_1852("wrong");
            // Enter in the form submits like the button. Five password characters render as
            // [*****], and the typed text never appears.
            client.field_1755.method_25404(new class_11908(GLFW.GLFW_KEY_ENTER, 0, 0));
        });
        awaitShown("Invalid username or password");
        assertTrue(shown().contains("[*****]"));
        assertFalse(shown().contains("wrong"));
        assertTrue(shown().contains("[Log in]"));
    }

    @Test
    void savedLoginSignsInByItselfUntilItExpires() throws Exception {
        openLoginScreen();
        typeLogin("t_olga", "secret");
        // Play here means method_1562 is non-null and no screen is open.
        await("play", () -> client.method_1562() != null && client.field_1755 == null);
        // The saved file is readable and writable by its owner alone.
        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(SAVED)));
        assertTrue(Files.readString(SAVED).contains("t_olga"));
        disconnect();

        // Port 0 gives a free local port. The socket accepts nothing the database expects, so the
        // server's check fails with "Authentication unavailable". Meanwhile the form shows "(Log
        // in)" instead of "[Log in]" while it uses the saved login.
        try (ServerSocket silent = new ServerSocket(0)) {
            Gravisauth.CONFIG.database.port = silent.getLocalPort();
            openLoginScreen();
            awaitShown("Signing in with your saved login…");
            assertTrue(shown().contains("(Log in)"));
            awaitShown("Authentication unavailable");
        }
        // disconnect reloads the config, so this join reaches the real database and gets into play
        // with the saved login alone, without typing.
        disconnect();

        connect();
        await("play", () -> client.method_1562() != null);
        disconnect();

        // Once the server has no token rows for the user, the saved login is reported as expired
        // and the client deletes its file.
        TestGame.sql("DELETE FROM auth_tokens WHERE user_id = ?", id);
        openLoginScreen();
        awaitShown("Saved login expired. Enter your password.");
        assertFalse(Files.exists(SAVED));
    }

    @Test
    void escCancelsTheLogin() throws Exception {
        openLoginScreen();
        // 256 is the Esc key code. It returns to the server list over a class_442 and disconnects
        // with "Login cancelled".
        pressKey(256);
        await("the server list", () -> client.field_1755 instanceof class_500 list && list.parent instanceof class_442);
        await("the disconnect", () -> client.connection() == null);
        assertEquals("Login cancelled", client.lastDisconnect().getString());
    }

    @Test
    void submittingOnALostConnectionSaysSo() throws Exception {
        openLoginScreen();
        // The connection is dropped while the form is open, so the submission finds no connection.
        client.connection().drop();
        typeLogin("t_olga", "secret");
        awaitShown("Connection to the server was lost. Press Esc to go back.");
    }

    @Test
    void modMenuScreen() throws Exception {
        class_442 parent = new class_442();
        // Each run builds a new screen from the first "modmenu" entrypoint, so the screen reflects
        // the saved login as it is at that moment.
        Runnable open = () -> client.run(() -> client.method_1507(FabricLoader.getInstance()
                .getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory().create(parent)));
        open.run();
        assertTrue(shown().contains("No saved login on this computer"));
        assertTrue(shown().contains("Not connected"));
        assertTrue(shown().contains("(Forget saved login)"));

        // Saving by hand is enough for the screen to show the name. "Forget saved login" deletes
        // the file, and "Done" returns to the exact parent object.
        ClientLoginStore.save("t_olga", "token");
        open.run();
        assertTrue(shown().contains("Saved login: t_olga"));
        press("Forget saved login");
        assertTrue(shown().contains("Saved login forgotten."));
        assertFalse(Files.exists(SAVED));
        press("Open server list");
        assertTrue(client.field_1755 instanceof class_500);
        open.run();
        press("Done");
        assertEquals(parent, client.field_1755);

        openLoginScreen();
        typeLogin("t_olga", "secret");
        await("play", () -> client.method_1562() != null);
        // In play, the screen names the server entry "Test" from TestGame.connect. "Log out &
        // reconnect" deletes the file and brings the login form back ready for input. "Log out &
        // disconnect" deletes it and ends the connection.
        open.run();
        assertTrue(shown().contains("Connected to Test"));
        press("Log out & reconnect");
        assertFalse(Files.exists(SAVED));
        await("the login screen", () -> client.field_1755 instanceof GravisAuthScreen && shown().contains("[Log in]"));

        typeLogin("t_olga", "secret");
        await("play", () -> client.method_1562() != null);
        open.run();
        press("Log out & disconnect");
        assertFalse(Files.exists(SAVED));
        await("the disconnect", () -> client.connection() == null);
    }
}
