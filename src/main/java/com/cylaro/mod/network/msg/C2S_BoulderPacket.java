/*
 * Signals a boulder action with a payload that has no fields, under the id cylaro:boulder; the
 * arrival of the packet is the whole message.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_BoulderPacket() implements CustomPacketPayload {
    public static final Type<C2S_BoulderPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "boulder"));
    /**
     * The encoder writes nothing and the decoder builds a fresh instance, so the payload body is
     * zero bytes long.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_BoulderPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_BoulderPacket());
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
