// Stand-in for Minecraft's PlayerSkinType (class_7920): the arm model of a skin.
package net.minecraft;

public enum class_7920 {
    /** SLIM. */
    field_41122,
    /** WIDE. */
    field_41123
}
