// Stand-in for Minecraft's ButtonWidget (class_4185): a label and an action run while active.
package net.minecraft;

/**
 * Unlike Minecraft's button, which presses itself on Enter or Space when focused, this stub keeps
 * class_364's key defaults, so keys never press it.
 */
public class class_4185 implements class_364, class_4068 {
    /** active. */
    public boolean field_22763 = true;
    /** onPress. */
    protected final class_4241 field_22767;
    private final class_2561 message;
    /**
     * Kept but never shown here, unlike Minecraft, which draws it on hover.
     */
    private final class_7919 tooltip;

    private class_4185(class_2561 message, class_4241 onPress, class_7919 tooltip) {
        this.message = message;
        this.field_22767 = onPress;
        this.tooltip = tooltip;
    }

    /** builder. */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** onPress: runs the action only while active. */
    public void method_25306(class_11907 input) {
        if (field_22763) {
            field_22767.onPress(this);
        }
    }

    /** getMessage. */
    public class_2561 method_25369() {
        return message;
    }

    /** Draws "[label]", or "(label)" when inactive. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        String label = message.getString();
        context.text(field_22763 ? "[" + label + "]" : "(" + label + ")");
    }

    /** ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** ButtonWidget.Builder; layout is not kept. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private class_7919 tooltip;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions. */
        public class_7840 method_46434(int x, int y, int width, int height) {
            return this;
        }

        /** tooltip. */
        public class_7840 method_46436(class_7919 tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /** build. */
        public class_4185 method_46431() {
            return new class_4185(message, onPress, tooltip);
        }
    }
}
