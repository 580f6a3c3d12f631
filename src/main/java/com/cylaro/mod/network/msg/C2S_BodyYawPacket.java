/*
 * Reports a single float body yaw as a payload under cylaro:body_yaw, and STREAM_CODEC puts the
 * value on the buffer as four bytes and reads it back.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** クライアント → サーバー: クライアント側の bodyYaw を報告 */
public record C2S_BodyYawPacket(float bodyYaw) implements CustomPacketPayload {

    /**
     * The "body_yaw" path must stay distinct from every other cylaro payload id.
     */
    public static final Type<C2S_BodyYawPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "body_yaw"));

    /**
     * The float is copied bit for bit, so a yaw of 90.5 arrives as 90.5; nothing here clamps or
     * wraps the angle, so any range rule belongs to whoever reads it.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_BodyYawPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeFloat(msg.bodyYaw()),
                    buf -> new C2S_BodyYawPacket(buf.readFloat())
            );

    /**
     * Returns the shared TYPE so the network layer can match this payload to its codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
