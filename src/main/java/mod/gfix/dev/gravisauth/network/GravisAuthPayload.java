package mod.gfix.dev.gravisauth.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Carries one string message of the Gravis authentication dialog as a
 * custom payload.
 */
public record GravisAuthPayload(String message) implements class_8710 {

    /** Channel of the auth handshake. */
    public static final class_2960 ID = class_2960.method_60655("gravisauth", "auth");
    /**
     * The same type is registered for both directions, so client and server share one channel.
     */
    public static final class_8710.class_9154<GravisAuthPayload> TYPE = new class_8710.class_9154<>(ID);

    /**
     * Messages longer than Short.MAX_VALUE characters cannot be encoded or decoded, which bounds
     * the key and blob sizes.
     */
    public static final class_9139<class_2540, GravisAuthPayload> CODEC = class_9139.method_56434(
            class_9135.method_56364(Short.MAX_VALUE),
            GravisAuthPayload::message,
            GravisAuthPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
