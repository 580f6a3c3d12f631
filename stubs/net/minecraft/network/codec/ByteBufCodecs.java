// Stand-in for Minecraft (host): stream codecs for plain values.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG =
            StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);

    public static StreamCodec<FriendlyByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((buf, a) -> {
            // An oversized array throws IllegalStateException here; Minecraft's codec throws
            // netty's EncoderException.
            if (a.length > max) throw new IllegalStateException("ByteArray with size " + a.length + " is bigger than allowed " + max);
            buf.writeByteArray(a);
        }, buf -> buf.readByteArray(max));
    }

    public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((buf, s) -> buf.writeUtf(s, max), buf -> buf.readUtf(max));
    }
}
