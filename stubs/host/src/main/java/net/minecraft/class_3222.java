// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player in play on the server.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_3222 {
    private final GameProfile profile;
    public class_3244 networkHandler;

    public class_3222(GameProfile profile) {
        this.profile = profile;
    }

    /** getUuid. */
    public UUID method_5667() {
        return profile.id();
    }

    /** getGameProfile. */
    public GameProfile method_7334() {
        return profile;
    }
}
