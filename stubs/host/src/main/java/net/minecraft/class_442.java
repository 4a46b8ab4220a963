// Stand-in for Minecraft's TitleScreen (class_442).
package net.minecraft;

/**
 * Adds no buttons, unlike Minecraft's title screen.
 */
public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Minecraft"));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 20, 0xffffff);
    }
}
