/*
 * Fires the Earthquake action with a payload that holds no fields, under the id cylaro:earthquake;
 * its codec writes and reads nothing.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Earthquake: 発動キー。 */
public record C2S_EarthquakePacket() implements CustomPacketPayload {
    public static final Type<C2S_EarthquakePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "earthquake"));
    /**
     * With no bytes written, the decoder builds a new empty record without touching the buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_EarthquakePacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_EarthquakePacket());
    /**
     * Returns TYPE so the payload is matched to its registered codec.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
