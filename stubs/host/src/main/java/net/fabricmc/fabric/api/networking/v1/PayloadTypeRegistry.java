// Stand-in for Fabric API's PayloadTypeRegistry: the payload codecs of one phase and direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_S2C = new PayloadTypeRegistry<>(class_2540::new);
    private static final PayloadTypeRegistry<class_2540> CONFIGURATION_C2S = new PayloadTypeRegistry<>(class_2540::new);
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>(class_9129::new);
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>(class_9129::new);

    private final Function<ByteBuf, B> buffers;
    private final Map<String, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(Function<ByteBuf, B> buffers) {
        this.buffers = buffers;
    }

    public static PayloadTypeRegistry<class_2540> configurationS2C() {
        return CONFIGURATION_S2C;
    }

    public static PayloadTypeRegistry<class_2540> configurationC2S() {
        return CONFIGURATION_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /**
     * Returns nothing in this stub, whereas Fabric API's register returns the registered payload
     * type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.id().toString(), codec) != null) {
            throw new IllegalArgumentException(id.id() + " is registered twice");
        }
    }

    /** The payload's id, then the payload through its codec. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        String id = payload.method_56479().id().toString();
        class_9139<? super B, class_8710> codec = (class_9139<? super B, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id + " is not registered for this phase and direction");
        }
        ByteBuf raw = Unpooled.buffer();
        B buf = buffers.apply(raw);
        buf.method_10814(id);
        codec.encode(buf, payload);
        return ByteBufUtil.getBytes(raw);
    }

    public class_8710 decode(byte[] bytes) {
        B buf = buffers.apply(Unpooled.wrappedBuffer(bytes));
        String id = buf.method_19772();
        class_9139<? super B, ? extends class_8710> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Unknown payload " + id);
        }
        return codec.decode(buf);
    }
}
