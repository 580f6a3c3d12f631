/*
 * Declares an empty client-to-server payload whose whole meaning is its arrival under TYPE. The
 * codec writes nothing, and the decoder builds a fresh record without reading any bytes.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: spider-climb request. Carries no data.
 */
public record C2S_SpiderClimbPacket() implements CustomPacketPayload {
    public static final Type<C2S_SpiderClimbPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "spider_climb"));

    /**
     * Adding a record component means writing it in the first lambda and reading it in the second,
     * in matching order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SpiderClimbPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_SpiderClimbPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
