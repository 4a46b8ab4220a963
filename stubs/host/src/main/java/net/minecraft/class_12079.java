// Stand-in for Minecraft's AssetInfo (class_12079).
package net.minecraft;

public interface class_12079 {
    /** AssetInfo.TextureAsset. */
    interface class_12081 extends class_12079 {
    }

    /** AssetInfo.SkinAssetInfo: a texture and the URL it came from. */
    record class_12080(class_2960 texturePath, String url) implements class_12081 {
    }
}
