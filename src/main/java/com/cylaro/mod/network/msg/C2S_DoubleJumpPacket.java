/*
 * Sends the double jump trigger as a payload that carries no data, identified by
 * cylaro:double_jump and encoded with a codec that writes nothing.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Double Jump: ダブルジャンプ実行パケット */
public record C2S_DoubleJumpPacket() implements CustomPacketPayload {

    public static final Type<C2S_DoubleJumpPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "double_jump"));

    /**
     * An empty write and a decoder that reads nothing keep the body at zero bytes; each decode
     * creates a separate instance.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_DoubleJumpPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_DoubleJumpPacket());

    /**
     * Returns TYPE so the payload maps back to the double_jump id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
