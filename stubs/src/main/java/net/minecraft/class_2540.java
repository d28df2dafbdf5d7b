package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for Minecraft's FriendlyByteBuf: strings written as a length and UTF-8 bytes, read back in order. */
public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The length goes out as two bytes, where the game writes a VarInt.
        written.write(bytes.length >> 8);
        written.write(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = written.toByteArray();
        if (readableBytes() < 2) {
            throw new IndexOutOfBoundsException("No string left to read");
        }
        int length = (bytes[readIndex] & 0xFF) << 8 | bytes[readIndex + 1] & 0xFF;
        String value = new String(bytes, readIndex + 2, length, StandardCharsets.UTF_8);
        readIndex += 2 + length;
        return value;
    }

    public int readableBytes() {
        return written.size() - readIndex;
    }
}
