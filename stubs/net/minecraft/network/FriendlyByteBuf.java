// Stand-in for Minecraft (host): a packet buffer over a netty ByteBuf.
package net.minecraft.network;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public boolean readBoolean() { return buf.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public byte readByte() { return buf.readByte(); }
    public FriendlyByteBuf writeByte(int v) { buf.writeByte(v); return this; }
    public double readDouble() { return buf.readDouble(); }
    public FriendlyByteBuf writeDouble(double v) { buf.writeDouble(v); return this; }
    public float readFloat() { return buf.readFloat(); }
    public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    public long readLong() { return buf.readLong(); }
    public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }

    /**
     * Reads up to ten bytes and keeps the low 32 bits, unlike Minecraft, which throws once a
     * VarInt runs past five bytes; a six-byte value is accepted and truncated here.
     */
    public int readVarInt() { return (int) readVarLong(); }
    public FriendlyByteBuf writeVarInt(int v) { return writeVarLong(v & 0xFFFFFFFFL); }

    public long readVarLong() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 63) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf writeVarLong(long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
        return this;
    }

    public int readInt() { return buf.readInt(); }
    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }

    public int[] readVarIntArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + max);
        int[] a = new int[n];
        for (int i = 0; i < a.length; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }

    /**
     * The length is not checked against the readable bytes, unlike Minecraft, which throws when it
     * exceeds readableBytes() / 8, so a huge length allocates the array before any read fails.
     */
    public long[] readLongArray() {
        long[] a = new long[readVarInt()];
        for (int i = 0; i < a.length; i++) a[i] = buf.readLong();
        return a;
    }

    public FriendlyByteBuf writeLongArray(long[] a) {
        writeVarInt(a.length);
        for (long v : a) buf.writeLong(v);
        return this;
    }

    public byte[] readByteArray(int max) {
        int n = readVarInt();
        if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
        byte[] a = new byte[n];
        buf.readBytes(a);
        return a;
    }

    public FriendlyByteBuf writeByteArray(byte[] a) {
        writeVarInt(a.length);
        buf.writeBytes(a);
        return this;
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int max) {
        String s = new String(readByteArray(max * 3), StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }

    public FriendlyByteBuf writeUtf(String s, int max) {
        if (s.length() > max) throw new IllegalStateException("String too long: " + s.length() + " > " + max);
        return writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }

    public UUID readUUID() { return new UUID(buf.readLong(), buf.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        buf.writeLong(id.getMostSignificantBits());
        buf.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /**
     * A position is coded as three ints (12 bytes), unlike Minecraft, which packs it into one long
     * (8 bytes), so these bytes do not match the game's own encoding.
     */
    public BlockPos readBlockPos() { return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()); }

    public FriendlyByteBuf writeBlockPos(BlockPos p) {
        buf.writeInt(p.getX()).writeInt(p.getY()).writeInt(p.getZ());
        return this;
    }

    public <T> T readJsonWithCodec(Codec<T> codec) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(readUtf())).result()
                .orElseThrow(() -> new IllegalStateException("Failed to decode json"));
    }

    public <T> void writeJsonWithCodec(Codec<T> codec, T value) {
        writeUtf(codec.encodeStart(JsonOps.INSTANCE, value).result()
                .orElseThrow(() -> new IllegalStateException("Failed to encode " + value)).toString());
    }
}
