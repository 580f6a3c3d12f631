/*
 * A payload with no fields, identified by cylaro:flying_hover, used as a trigger whose arrival
 * alone carries meaning.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 空中滞空 */
public record C2S_FlyingHoverPacket() implements CustomPacketPayload {

    public static final Type<C2S_FlyingHoverPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "flying_hover"));

    /**
     * The encoder writes nothing and the decoder returns a fresh empty record, so the body is zero
     * bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_FlyingHoverPacket> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> {}, buf -> new C2S_FlyingHoverPacket());

    /**
     * Returns TYPE so this payload is paired with its codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
