// Stand-in for Minecraft's ConnectScreen (class_412): shown while joining a server.
package net.minecraft;

public class class_412 extends class_437 {
    private class_412() {
        super(class_2561.method_43470("Connecting to the server..."));
    }

    /** connect: shows this screen and joins the in-process server at that address. */
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
            boolean quickPlay, class_9112 cookieStorage) {
        client.method_1507(new class_412());
        client.connect(address, info);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, method_25440(), field_22789 / 2, field_22790 / 2 - 30, 0xffffff);
    }
}
