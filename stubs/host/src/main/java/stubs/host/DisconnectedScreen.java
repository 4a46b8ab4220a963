// Stand-in for Minecraft's DisconnectedScreen: shows why the server closed the connection.
package stubs.host;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class DisconnectedScreen extends class_437 {
    private final class_2561 reason;

    /**
     * Only a reason here; Minecraft's also takes the parent screen and title.
     */
    public DisconnectedScreen(class_2561 reason) {
        super(class_2561.method_43470("Disconnected"));
        this.reason = reason;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, method_25440(), field_22789 / 2, field_22790 / 2 - 30, 0xaaaaaa);
        context.method_27534(field_22793, reason, field_22789 / 2, field_22790 / 2, 0xffffff);
    }
}
