/*
 * A field-less trigger payload under the id cylaro:flying_slowfall, whose path is written as one
 * word; its codec moves no data.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 空中スローフォール */
public record C2S_FlyingSlowFallPacket() implements CustomPacketPayload {

    public static final Type<C2S_FlyingSlowFallPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "flying_slowfall"));

    /**
     * With nothing written, decoding ignores the buffer and yields a new instance each time.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_FlyingSlowFallPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_FlyingSlowFallPacket());

    /**
     * Returns TYPE so the payload is routed under the flying_slowfall id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
