/*
 * An empty payload under cylaro:fire_ignition that acts as a bare trigger; receiving it is its
 * only content.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_FireIgnitionPacket() implements CustomPacketPayload {
    public static final Type<C2S_FireIgnitionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "fire_ignition"));
    /**
     * Writes zero bytes and reads zero bytes, so each decode is a new instance independent of the
     * buffer.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_FireIgnitionPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_FireIgnitionPacket());

    /**
     * Returns TYPE so this payload maps to the fire_ignition id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
