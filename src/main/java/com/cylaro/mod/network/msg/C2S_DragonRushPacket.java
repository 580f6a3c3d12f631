/*
 * Carries the Dragon Rush key's pressed state as a single boolean under cylaro:dragon_rush, with
 * STREAM_CODEC turning it into one value on the buffer and back.
 */
package com.cylaro.mod.network.msg;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Dragon Rush: キー押下状態パケット */
public record C2S_DragonRushPacket(boolean pressed) implements CustomPacketPayload {

    public static final Type<C2S_DragonRushPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "dragon_rush"));

    /**
     * One boolean is written and the same one read, so pressed false arrives as false; a receiver
     * can tell press from release by this value alone.
     */
    public static final StreamCodec<FriendlyByteBuf, C2S_DragonRushPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeBoolean(msg.pressed()),
                    buf -> new C2S_DragonRushPacket(buf.readBoolean())
            );

    /**
     * Returns TYPE so this payload resolves to the dragon_rush id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
