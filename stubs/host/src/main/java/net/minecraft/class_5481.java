// Stand-in for Minecraft's OrderedText (class_5481): text ready to be drawn.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** The characters that are drawn. */
    String visibleText();

    /** OrderedText.styledForwardsVisitedString. */
    static class_5481 method_30747(String string, class_2583 style) {
        // The style is dropped here, unlike Minecraft.
        return () -> string;
    }
}
