/*
 * Sends a flying dash with three doubles as a payload under cylaro:flying_dash; STREAM_CODEC lays
 * x, y and z on the buffer in that order and reads them back the same way.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 空中ダッシュ（x, y, z 付き） */
public record C2S_FlyingDashPacket(double x, double y, double z) implements CustomPacketPayload {

    public static final Type<C2S_FlyingDashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "flying_dash"));

    /**
     * Three doubles take 24 bytes; Java evaluates constructor arguments left to right, so the
     * reads fill x, y, z in the order written, and values such as (1.0, 0.5, -2.0) arrive
     * unchanged.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_FlyingDashPacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, msg) -> { buf.writeDouble(msg.x()); buf.writeDouble(msg.y()); buf.writeDouble(msg.z()); },
                buf -> new C2S_FlyingDashPacket(buf.readDouble(), buf.readDouble(), buf.readDouble())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
