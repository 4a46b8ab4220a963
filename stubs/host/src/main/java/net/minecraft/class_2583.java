// Stand-in for Minecraft's Style (class_2583); styles are not drawn here.
package net.minecraft;

public class class_2583 {
    /** Style.EMPTY. */
    public static final class_2583 field_24360 = new class_2583();
}
