/*
 * Declares an empty client-to-server payload identified solely by TYPE. The codec reads and writes
 * nothing, and decoding simply constructs a new record.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: Wish request. Carries no data.
 */
public record C2S_WishPacket() implements CustomPacketPayload {
    public static final Type<C2S_WishPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "wish"));

    /**
     * Zero bytes are encoded, so the buffer passes through unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_WishPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_WishPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
