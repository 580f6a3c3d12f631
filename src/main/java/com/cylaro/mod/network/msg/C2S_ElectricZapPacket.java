/*
 * A field-less trigger payload with the id cylaro:electric_zap; the packet's arrival is all it
 * conveys.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_ElectricZapPacket() implements CustomPacketPayload {

    public static final Type<C2S_ElectricZapPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "electric_zap"));

    /**
     * The write lambda is empty and the read lambda ignores the buffer, giving a body of zero
     * bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_ElectricZapPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_ElectricZapPacket());

    /**
     * Returns TYPE so the payload is routed under the electric_zap id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
