/*
 * Carries a pasture block position, an action ordinal, an optional target UUID, an amount and a
 * text string from client to server, where handle passes them to PastureActions.handle on the
 * server thread. The codec writes the five fields in a fixed order and reads them back in that
 * same order. A null target travels as the NONE sentinel and comes back as null. A null text is
 * written as an empty string.
 */
package com.cylaro.mod.network.msg;

import com.cylaro.mod.pasture.PastureActions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> Server: take an action on a Pokemon at a pasture block.
 * The action enum ordinal is range-checked before it is dispatched.
 */
public record C2S_PastureActionPacket(BlockPos pos, int action, UUID target, long amount, String text) implements CustomPacketPayload {
    /**
     * Caps the text on both write and read, so a longer string fails to encode on the client or to
     * decode on the server.
     */
    private static final int TEXT_MAX = 1024;
    /**
     * Sentinel for a null target; a real target equal to it also decodes as null.
     */
    private static final UUID NONE = new UUID(0L, 0L);

    public static final Type<C2S_PastureActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "pasture_action"));


    public static final StreamCodec<FriendlyByteBuf, C2S_PastureActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> {
                buf.writeBlockPos(msg.pos());
                buf.writeVarInt(msg.action());
                buf.writeUUID(msg.target() == null ? NONE : msg.target());
                buf.writeLong(msg.amount());
                buf.writeUtf(msg.text() == null ? "" : msg.text(), TEXT_MAX);
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                int action = buf.readVarInt();
                UUID target = buf.readUUID();
                // Reads must follow the write order exactly: pos, action, target, then amount and
                // text inline.
                return new C2S_PastureActionPacket(pos, action,
                        NONE.equals(target) ? null : target, buf.readLong(),
                        buf.readUtf(TEXT_MAX));
            }
    );
    

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // Runs the action on the main server thread rather than the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            PastureActions.Action[] all =
                    PastureActions.Action.values();
            // Drops out-of-range ordinals silently: with three actions, -1 or 3 is ignored instead
            // of throwing on the array access.
            if (action < 0 || action >= all.length) return;
            PastureActions.handle(
                    player, pos, all[action], target, amount, text);
        });
    }

}
