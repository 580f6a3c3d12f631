/*
 * Declares a data-free client-to-server payload that is identified only by TYPE. Encoding emits
 * zero bytes and decoding just constructs a new empty record.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: stone path request. Carries no data.
 */
public record C2S_StonePathPacket() implements CustomPacketPayload {
    public static final Type<C2S_StonePathPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "stone_path"));

    /**
     * Both lambdas ignore the buffer, so nothing is consumed or written on the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_StonePathPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_StonePathPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
