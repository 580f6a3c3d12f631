/*
 * Defines the client-to-server payload for a throw direction. STREAM_CODEC writes dx, dy and dz as
 * consecutive doubles, and the decoder reads them back in that same order to rebuild the record.
 * TYPE names the channel under the "cylaro" namespace.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: Sludge Bomb throw request carrying the direction
 * vector (dx, dy, dz).
 */
public record C2S_SludgeBombPacket(double dx, double dy, double dz) implements CustomPacketPayload {
    public static final Type<C2S_SludgeBombPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "sludge_bomb"));

    /**
     * Each message is exactly 24 bytes, three 8-byte doubles. The codec neither checks nor
     * normalises the vector.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SludgeBombPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> { buf.writeDouble(msg.dx()); buf.writeDouble(msg.dy()); buf.writeDouble(msg.dz()); },
                    buf -> new C2S_SludgeBombPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
