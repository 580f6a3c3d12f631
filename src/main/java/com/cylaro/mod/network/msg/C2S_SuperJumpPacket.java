/*
 * Carries one boolean from client to server under TYPE. A press is sent as true and a release as
 * false, each in its own message. The codec writes the flag as a single byte and reads it back the
 * same way.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → server: super jump key state, pressed (true) or released (false).
 */
public record C2S_SuperJumpPacket(boolean pressed) implements CustomPacketPayload {
    public static final Type<C2S_SuperJumpPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "super_jump"));

    /**
     * The boolean occupies one byte, so every message is one byte long.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_SuperJumpPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.pressed()),
                    buf -> new C2S_SuperJumpPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
