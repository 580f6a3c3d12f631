package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client -> Server: metal sense request, no payload. */
public record C2S_MetalSensePacket() implements CustomPacketPayload {

    /**
     * Writes and reads zero bytes, so the packet is identified only by TYPE; client and server
     * must register the same "cylaro" id.
     */
    public static final CustomPacketPayload.Type<C2S_MetalSensePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "metal_sense"));

    /**
     * Encoding is a no-op and decoding always builds a fresh instance, so any field added later
     * needs matching write and read steps.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_MetalSensePacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {},
            buf -> new C2S_MetalSensePacket()
    );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
