/*
 * Carries the AquaJet key's pressed state as a payload of one boolean under the id cylaro:aquajet,
 * and STREAM_CODEC converts it to and from the buffer.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** AquaJet キー押下状態 C2S パケット。 */
public record C2S_AquaJetPacket(boolean pressed) implements CustomPacketPayload {

    public static final Type<C2S_AquaJetPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "aquajet"));

    /**
     * Writes and reads exactly one boolean, so a pressed value of true arrives as true; any added
     * field must be written and read in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_AquaJetPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.pressed()),
                    buf -> new C2S_AquaJetPacket(buf.readBoolean())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
