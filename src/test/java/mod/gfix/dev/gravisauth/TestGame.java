package mod.gfix.dev.gravisauth;

import at.favre.lib.crypto.bcrypt.BCrypt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import mod.gfix.dev.gravisauth.database.GravisDatabase;

import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The stand-in server and client shared by the tests of one JVM, and the accounts they use. */
public final class TestGame {

    public static final String ADDRESS = "localhost:25565";

    private static MinecraftServer server;
    private static class_310 client;

    private TestGame() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            server = MinecraftServer.start(ADDRESS);
        }
        return server;
    }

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
        sql("INSERT INTO users (username, password_hash, email_verified, skin_url, skin_model) VALUES (?, ?, ?, ?, ?)",
                name, BCrypt.withDefaults().hashToString(4, password.toCharArray()), verified, skinUrl, skinModel);
        return queryInt("SELECT id FROM users WHERE username = ?", name);
    }

    public static void sql(String sql, Object... params) throws SQLException {
        try (Connection conn = GravisDatabase.connect(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            stmt.executeUpdate();
        }
    }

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

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
