/*
 * Declares a field-less client-to-server payload. Only its TYPE distinguishes it, so encoding
 * writes no bytes and decoding returns a new record without touching the buffer.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: Wall Kick request. Carries no data.
 */
public record C2S_WallKickPacket() implements CustomPacketPayload {
    public static final Type<C2S_WallKickPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "wall_kick"));

    /**
     * Any future field must be written and read here in matching order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_WallKickPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_WallKickPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
