/*
 * A payload with no fields under cylaro:dark_matter, used as a bare trigger; its codec moves no
 * data.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_DarkMatterPacket() implements CustomPacketPayload {
    public static final Type<C2S_DarkMatterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "dark_matter"));
    /**
     * Both lambdas ignore the buffer, so a field added later needs a matching write and read here,
     * in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_DarkMatterPacket> STREAM_CODEC =
            StreamCodec.of((b, m) -> {}, b -> new C2S_DarkMatterPacket());

    /**
     * Hands back the static TYPE so this payload resolves to the dark_matter id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
