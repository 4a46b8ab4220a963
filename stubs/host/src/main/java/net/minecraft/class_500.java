// Stand-in for Minecraft's MultiplayerScreen (class_500): the server list, over a parent screen.
package net.minecraft;

public class class_500 extends class_437 {
    public final class_437 parent;

    public class_500(class_437 parent) {
        super(class_2561.method_43470("Play Multiplayer"));
        this.parent = parent;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 20, 0xffffff);
    }

    /** close: back to the parent. */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
