// Stand-in for Minecraft's PacketCodecs (class_9135): the string and collection codecs.
package net.minecraft;

import java.util.Collection;
import java.util.function.IntFunction;

public interface class_9135 {
    /** string: at most maxLength characters. */
    static class_9139<class_2540, String> method_56364(int maxLength) {
        return new class_9139<>() {
            public String decode(class_2540 buf) {
                return buf.method_10800(maxLength);
            }

            public void encode(class_2540 buf, String value) {
                buf.method_10788(value, maxLength);
            }
        };
    }

    /** collection: a VarInt count of at most maxSize, then the elements. */
    static <B extends class_2540, V, C extends Collection<V>> class_9139<B, C> method_57991(IntFunction<C> factory,
            class_9139<? super B, V> element, int maxSize) {
        return new class_9139<>() {
            public C decode(B buf) {
                int count = buf.readVarInt();
                if (count < 0 || count > maxSize) {
                    // Throws IllegalStateException where Minecraft throws Netty's
                    // DecoderException, so a catch of that type misses this.
                    throw new IllegalStateException(count + " elements are over the maximum of " + maxSize);
                }
                C collection = factory.apply(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    collection.add(element.decode(buf));
                }
                return collection;
            }

            public void encode(B buf, C value) {
                if (value.size() > maxSize) {
                    // Minecraft throws Netty's EncoderException here instead.
                    throw new IllegalStateException(value.size() + " elements are over the maximum of " + maxSize);
                }
                buf.writeVarInt(value.size());
                for (V item : value) {
                    element.encode(buf, item);
                }
            }
        };
    }
}
