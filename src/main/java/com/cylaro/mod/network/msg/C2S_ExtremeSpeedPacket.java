/*
 * Triggers Extreme Speed through a payload with no fields, identified by cylaro:extreme_speed and
 * encoded by a codec that moves no data.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Extreme Speed: 発動キー。 */
public record C2S_ExtremeSpeedPacket() implements CustomPacketPayload {
    public static final Type<C2S_ExtremeSpeedPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "extreme_speed"));
    /**
     * Nothing goes on the buffer, and decoding simply creates a new empty record each time.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_ExtremeSpeedPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_ExtremeSpeedPacket());
    /**
     * Returns TYPE so the payload resolves to the extreme_speed id.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
