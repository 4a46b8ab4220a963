// Stand-in for Minecraft's ServerLoginNetworkHandler (class_3248): checks a joining profile, then configuration.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

public class class_3248 {
    private final MinecraftServer server;
    private final class_2535 connection;

    public class_3248(MinecraftServer server, class_2535 connection) {
        this.server = server;
        this.connection = connection;
    }

    /** tickVerify: refuses the player, or starts the configuration phase. */
    public void method_52419(GameProfile profile) {
        class_2561 refusal = server.method_3760().method_14586(connection.field_11651.remoteAddress(), new class_11560(profile));
        if (refusal != null) {
            connection.method_10747(refusal);
        } else {
            new class_8610(server, connection, profile);
        }
    }
}
