/*
 * Opens MariaDB connections from the database section of the global config. The static block loads
 * the driver once, and class initialisation fails if the driver is absent. Each connect call opens
 * a new connection that the caller must close.
 */
package mod.gfix.dev.gravisauth.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import mod.gfix.dev.gravisauth.Gravisauth;
import mod.gfix.dev.gravisauth.config.GravisAuthConfig;

public class GravisDatabase {

    static {
        try {
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("MariaDB JDBC driver is not bundled in the mod jar", e);
        }
    }

    public static Connection connect() throws SQLException {
        GravisAuthConfig.Database config = Gravisauth.CONFIG.database;
        String url = String.format("jdbc:mariadb://%s:%d/%s?connectTimeout=5000&socketTimeout=5000",
                config.host, config.port, config.database);
        return DriverManager.getConnection(url, config.username, config.password);
    }
}
