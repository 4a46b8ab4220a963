// Stand-in for Minecraft's Element (class_364): something on a screen that takes input.
package net.minecraft;

public interface class_364 {
    /** keyPressed. */
    default boolean method_25404(class_11908 input) {
        return false;
    }

    /** charTyped. */
    default boolean method_25400(class_11905 input) {
        return false;
    }
}
