// Stand-in for Minecraft's DrawContext (class_332): keeps the text of a frame as lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> lines = new ArrayList<>();

    /** drawCenteredTextWithShadow. */
    public void method_27534(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        lines.add(text.getString());
    }

    /** Adds a line of drawn text (what the widgets draw). */
    public void text(String line) {
        lines.add(line);
    }

    /** Everything drawn so far, in order. */
    public List<String> lines() {
        return lines;
    }
}
