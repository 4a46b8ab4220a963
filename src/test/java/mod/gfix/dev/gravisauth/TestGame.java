/*
 * Starts one server at localhost:25565 and one client named "Steve" the first time either is asked
 * for, and hands both to every test in the JVM. client() always starts the server first. The
 * account helpers write rows straight into the users table over their own GravisDatabase
 * connections. The screen helpers queue their work on client.run or client.call: joining from the
 * server list, rendering the screen to text, typing and pressing buttons. await polls a condition
 * against a ten-second deadline.
 */
package mod.gfix.dev.gravisauth;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BooleanSupplier;

import mod.gfix.dev.gravisauth.database.GravisDatabase;

import net.minecraft.class_11905;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stand-in server and client shared by the tests of one JVM, and the accounts they use. */
public final class TestGame {

    public static final String ADDRESS = "localhost:25565";

    private static MinecraftServer server;
    private static class_310 client;

    private TestGame() {}

    /**
     * synchronized, so tests calling from different threads still share one instance.
     */
    public static synchronized MinecraftServer server() {
        if (server == null) {
            server = MinecraftServer.start(ADDRESS);
        }
        return server;
    }

    /**
     * server() runs before the null check, so a server exists whenever a client is handed out.
     */
    public static synchronized class_310 client() {
        server();
        if (client == null) {
            client = class_310.start("Steve");
        }
        return client;
    }

    /** Replaces the account of that name; returns its id. */
    public static int account(String name, String password, boolean verified, String skinUrl, String skinModel)
            throws SQLException {
        server();
        sql("DELETE FROM users WHERE username = ?", name);
        // The password is stored as a bcrypt hash with cost 4; the boolean, URL and model go into
        // their columns unchanged, nulls included.
        sql("INSERT INTO users (username, password_hash, email_verified, skin_url, skin_model) VALUES (?, ?, ?, ?, ?)",
                name, BCrypt.withDefaults().hashToString(4, password.toCharArray()), verified, skinUrl, skinModel);
        return queryInt("SELECT id FROM users WHERE username = ?", name);
    }

    /**
     * Parameters bind in order to the 1-based placeholders. Each call opens and closes its own
     * connection.
     */
    public static void sql(String sql, Object... params) throws SQLException {
        try (Connection conn = GravisDatabase.connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * Returns the first column of the first row; for the COUNT(*) queries the tests use, there is
     * always exactly one row.
     */
    public static int queryInt(String sql, Object... params) throws SQLException {
        try (Connection conn = GravisDatabase.connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * The condition is checked before the deadline, so one that already holds returns at once.
     * Otherwise it polls every 20 ms and fails the test after 10 000 ms.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** The client joins the server from the server list, as a player does. */
    public static void connect() {
        class_310 client = client();
        client.run(() -> class_412.method_36877(new class_500(new class_442()), client,
                class_639.method_2950("localhost"), new class_642("Test", "localhost", class_642.class_8678.field_45611),
                false, null));
    }

    /** What the client's screen shows. */
    public static String shown() {
        class_310 client = client();
        return client.call(() -> {
            class_332 context = new class_332();
            client.field_1755.method_25394(context, 0, 0, 0);
            return String.join("\n", context.lines());
        });
    }

    /**
     * Text fields in the screen's child order; typeLogin treats index 0 as the username and index
     * 1 as the password.
     */
    public static List<class_342> fields(class_437 screen) {
        return screen.method_25396().stream().filter(class_342.class::isInstance).map(class_342.class::cast).toList();
    }

    /** Presses the button with that label on the client's screen. */
    public static void press(String label) {
        class_310 client = client();
        client.run(() -> client.field_1755.method_25396().stream().filter(class_4185.class::isInstance)
                .map(class_4185.class::cast).filter(button -> button.method_25369().getString().equals(label))
                .findFirst().orElseThrow().method_25306(null));
    }

    /** Types the name and password into the login screen and presses "Log in". */
    public static void typeLogin(String name, String password) {
        class_310 client = client();
        client.run(() -> {
            List<class_342> fields = fields(client.field_1755);
            fields.get(0).method_1852("");
            name.codePoints().forEach(c -> fields.get(0).method_25400(new class_11905(c, 0)));
            password.codePoints().forEach(c -> fields.get(1).method_25400(new class_11905(c, 0)));
        });
        press("Log in");
    }
}
