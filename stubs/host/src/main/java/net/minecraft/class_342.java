// Stand-in for Minecraft's TextFieldWidget (class_342): text typed at its end, drawn as one line.
package net.minecraft;

public class class_342 implements class_364, class_4068 {
    private String text = "";
    private int maxLength = 32;
    private boolean editable = true;
    private class_2561 placeholder;
    private class_11734 formatter;

    /** Layout is not kept: nothing is measured here. */
    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
    }

    /** setText, cut to the max length. */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    /** getText. */
    public String method_1882() {
        return text;
    }

    /** setMaxLength. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        method_1852(text);
    }

    /** setPlaceholder. */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /** setEditable. */
    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    /** addFormatter; this stand-in keeps only the last one. */
    public void method_73210(class_11734 formatter) {
        this.formatter = formatter;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        String typed = Character.toString(input.comp_4793());
        if (!editable || Character.isISOControl(input.comp_4793()) || text.length() + typed.length() > maxLength) {
            return false;
        }
        // Only appended at the end; Minecraft's field inserts at the cursor and replaces a
        // selection.
        text += typed;
        return true;
    }

    /** Backspace (259) deletes the last character. */
    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() != 259 || !editable || text.isEmpty()) {
            return false;
        }
        text = text.substring(0, text.offsetByCodePoints(text.length(), -1));
        return true;
    }

    /** Draws "[text]", "(text)" when not editable, or the placeholder when empty. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        String shown = !text.isEmpty()
                ? (formatter != null ? formatter.format(text, 0).visibleText() : text)
                : placeholder != null ? placeholder.getString() : "";
        context.text(editable ? "[" + shown + "]" : "(" + shown + ")");
    }

    /** TextFieldWidget.Formatter. */
    @FunctionalInterface
    public interface class_11734 {
        class_5481 format(String string, int firstCharacterIndex);
    }
}
