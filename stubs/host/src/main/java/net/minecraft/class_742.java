// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): the local player in play.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_742 {
    private final GameProfile profile;

    public class_742(GameProfile profile) {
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

    /** getSkin: vanilla's default skin. */
    public class_8685 method_52814() {
        // Always this skin; Minecraft loads the profile's.
        return new class_8685(new class_12079.class_12080(class_2960.method_60655("minecraft", "entity/player/wide/steve"), null),
                null, null, class_7920.field_41123, true);
    }
}
