/*
 * An empty trigger payload with the id cylaro:dig; its body is zero bytes and only its arrival
 * matters.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_DigPacket() implements CustomPacketPayload {

    public static final Type<C2S_DigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "dig"));

    /**
     * Encoding writes nothing, and decoding returns a new empty record regardless of buffer
     * contents.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_DigPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_DigPacket());

    /**
     * Returns TYPE so the payload is routed under the dig id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
