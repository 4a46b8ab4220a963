// Stand-in for Minecraft's Screen (class_437): children, focus, keys and the text it draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_437 implements class_364, class_4068 {
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;

    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    public class_437(class_2561 title) {
        this.title = title;
    }

    /** init(width, height): takes the client and the size, then builds the children again. */
    public void method_25423(int width, int height) {
        this.field_22787 = class_310.method_1551();
        this.field_22793 = field_22787 == null ? new class_327() : field_22787.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_41843();
    }

    /** init: adds the children. */
    protected void method_25426() {
    }

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** children. */
    public List<? extends class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }

    /** clearAndInit: same size, fresh children. */
    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    /** setInitialFocus: keys and characters go to this element. */
    public void method_48265(class_364 element) {
        this.focused = element;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            if (child instanceof class_4068 drawable) {
                drawable.method_25394(context, mouseX, mouseY, delta);
            }
        }
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** getTitle. */
    public class_2561 method_25440() {
        return title;
    }
}
