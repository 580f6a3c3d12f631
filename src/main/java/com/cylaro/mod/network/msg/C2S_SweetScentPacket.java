/*
 * Declares a client-to-server payload with no fields. It is recognised purely by its TYPE, so the
 * codec's encoder writes nothing and its decoder returns a new empty record.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: Sweet Scent request. Carries no data.
 */
public record C2S_SweetScentPacket() implements CustomPacketPayload {
    public static final Type<C2S_SweetScentPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "sweet_scent"));

    /**
     * The empty lambdas are deliberate: a field-less record has nothing to serialise.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SweetScentPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_SweetScentPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
