// Stand-in for Minecraft's PacketByteBuf (class_2540): VarInts, UUIDs and length-checked strings over a netty buffer.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public class_2540 writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public class_2540 writeUuid(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public UUID readUuid() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    /** writeString. */
    public class_2540 method_10814(String string) {
        return method_10788(string, Short.MAX_VALUE);
    }

    /** writeString with a maximum length in characters. */
    public class_2540 method_10788(String string, int maxLength) {
        // PacketByteBuf throws netty's EncoderException and also refuses more than three UTF-8
        // bytes per allowed character, but this stub throws IllegalStateException and checks only
        // the character count.
        if (string.length() > maxLength) {
            throw new IllegalStateException("A string of " + string.length() + " characters is over the maximum of " + maxLength);
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    /** readString. */
    public String method_19772() {
        return method_10800(Short.MAX_VALUE);
    }

    /** readString with a maximum length in characters. */
    public String method_10800(int maxLength) {
        int length = readVarInt();
        String string = length < 0 || length > maxLength * 3 ? null
                : buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        // PacketByteBuf throws netty's DecoderException here, but this stub throws
        // IllegalStateException.
        if (string == null || string.length() > maxLength) {
            throw new IllegalStateException("A received string is over the maximum of " + maxLength + " characters");
        }
        return string;
    }
}
