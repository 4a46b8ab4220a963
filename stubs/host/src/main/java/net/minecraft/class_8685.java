// Stand-in for Minecraft's SkinTextures (class_8685).
package net.minecraft;

public record class_8685(class_12079.class_12081 body, class_12079.class_12081 cape,
        class_12079.class_12081 elytra, class_7920 model, boolean secure) {
}
