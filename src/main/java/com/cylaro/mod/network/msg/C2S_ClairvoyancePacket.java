/*
 * An empty payload with the id cylaro:clairvoyance; because the record has no fields, receiving it
 * is the only information it carries.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_ClairvoyancePacket() implements CustomPacketPayload {
    public static final Type<C2S_ClairvoyancePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "clairvoyance"));
    /**
     * Nothing is written and nothing read, so each decode yields a new instance from a body of
     * zero bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_ClairvoyancePacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_ClairvoyancePacket());

    /**
     * Returns TYPE so the payload can be paired with its registered codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
