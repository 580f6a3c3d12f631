/*
 * Sends a PastureView from server to client. The byte layout is left to PastureView's own write
 * and read methods. On arrival, the decoded view is handed to whatever callback is stored in
 * PastureView.OPENER.
 */
package com.cylaro.mod.network.msg;

import com.cylaro.mod.pasture.PastureView;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client payload carrying a {@link PastureView}. Handled by the
 * {@link PastureView#OPENER} callback, if one is registered.
 */
public record S2C_PastureViewPacket(PastureView view) implements CustomPacketPayload {
    public static final Type<S2C_PastureViewPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cylaro", "pasture_view"));

    public static final StreamCodec<FriendlyByteBuf, S2C_PastureViewPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> msg.view().write(buf),
                    buf -> new S2C_PastureViewPacket(PastureView.read(buf))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * enqueueWork runs the callback on the main game thread instead of the network thread.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // OPENER is read once into a local, so the null check and the call see the same value.
            // When no callback is set, the view is dropped.
            Consumer<PastureView> opener = PastureView.OPENER;
            if (opener != null) opener.accept(view);
        });
    }
}
