// Stand-in for Minecraft's Text (class_2561): a literal string or a translatable key.
package net.minecraft;

public class class_2561 {
    private final Object content;

    public class_2561(Object content) {
        this.content = content;
    }

    /** Text.literal. */
    public static class_2561 method_43470(String string) {
        return new class_2561(string);
    }

    /** Text.translatable: no translations are loaded, so it reads as its key. */
    public static class_2561 method_43471(String key) {
        return new class_2561(new class_2588(key));
    }

    /** getContent: the literal string or a class_2588. */
    public Object method_10851() {
        return content;
    }

    public String getString() {
        return content instanceof class_2588 translatable ? translatable.method_11022() : String.valueOf(content);
    }

    @Override
    public String toString() {
        return getString();
    }
}
