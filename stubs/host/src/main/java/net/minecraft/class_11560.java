// Stand-in for Minecraft's PlayerConfigEntry (class_11560): the profile a join is checked for.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public record class_11560(GameProfile profile) {
}
