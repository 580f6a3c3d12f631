/*
 * An empty payload with the id cylaro:ghost_anchor that serves as a bare trigger; only its arrival
 * matters.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record C2S_GhostAnchorPacket() implements CustomPacketPayload {
    public static final Type<C2S_GhostAnchorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "ghost_anchor"));
    /**
     * Both lambdas ignore their arguments, giving a zero-byte body and a new record on each
     * decode.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_GhostAnchorPacket> STREAM_CODEC =
            StreamCodec.of((b, m) -> {}, b -> new C2S_GhostAnchorPacket());

    /**
     * Returns TYPE so this payload resolves to the ghost_anchor id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
