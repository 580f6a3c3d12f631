/*
 * Carries a gliding flag as a single boolean under cylaro:flying_glide, which STREAM_CODEC writes
 * and reads without change.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 空中グライド */
public record C2S_FlyingGlidePacket(boolean gliding) implements CustomPacketPayload {

    public static final Type<C2S_FlyingGlidePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "flying_glide"));

    /**
     * One boolean in each direction, so gliding true arrives as true and false as false; both
     * states travel in the same packet type.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_FlyingGlidePacket> STREAM_CODEC =
            StreamCodec.of(
                (buf, msg) -> buf.writeBoolean(msg.gliding()),
                buf -> new C2S_FlyingGlidePacket(buf.readBoolean())
            );

    /**
     * Returns TYPE so the payload resolves to the flying_glide id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
