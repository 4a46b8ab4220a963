// Stand-in for Minecraft's PlayerListEntry (class_640): a player in play as the client knows him.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile. */
    public GameProfile method_2966() {
        return profile;
    }

    /** getSkinTextures: vanilla's default skin. */
    public class_8685 method_52810() {
        // Always this skin; Minecraft loads the profile's.
        return new class_8685(new class_12079.class_12080(class_2960.method_60655("minecraft", "entity/player/wide/steve"), null),
                null, null, class_7920.field_41123, true);
    }
}
