// Stand-in for Minecraft's TextureManager (class_1060): the registered textures and their files.
package net.minecraft;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    private final Map<class_2960, Path> textures = new ConcurrentHashMap<>();

    /** Registers a texture read from a file (images are not decoded here). */
    public void register(class_2960 id, Path file) {
        textures.put(id, file);
    }

    /** The registered textures, by id. */
    public Map<class_2960, Path> textures() {
        return textures;
    }
}
