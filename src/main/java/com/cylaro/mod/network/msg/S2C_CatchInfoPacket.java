package com.cylaro.mod.network.msg;

import com.cylaro.mod.data.ServerCatchInfoData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.LoggerFactory;

/**
 * Server → client: carries a {@link ServerCatchInfoData} snapshot,
 * encoded as JSON via its codec.
 */
public record S2C_CatchInfoPacket(ServerCatchInfoData data) implements CustomPacketPayload {

    public static final Type<S2C_CatchInfoPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "catchinfo_pc_catch"));

    /**
     * The data goes through its codec as JSON, so both sides need a matching codec.
     */
    public static final StreamCodec<FriendlyByteBuf, S2C_CatchInfoPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> buf.writeJsonWithCodec(ServerCatchInfoData.CODEC, msg.data),
                    buf -> new S2C_CatchInfoPacket(buf.readJsonWithCodec(ServerCatchInfoData.CODEC))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Looks up the CatchInfo client handler by reflection and passes the
     * packet on to it.
     */
    public void handle(IPayloadContext ctx) {
        // Work is queued to the main thread, so the handler never runs on the network thread.
        ctx.enqueueWork(() -> {
            try {
                // Resolved by name at run time, so this class needs no compile-time link to
                // CatchInfo; a missing class drops the packet, a failing handler is logged.
                Class<?> handlerClass = Class.forName("com.catchinfo.mod.handlers.CatchInfoClientHandler");
                // Expects a public static handle(packet, context); invoke passes null as the
                // receiver.
                handlerClass.getMethod("handle", S2C_CatchInfoPacket.class, IPayloadContext.class)
                        .invoke(null, this, ctx);
            } catch (ClassNotFoundException absent) {
                // CatchInfo not installed — silently drop the packet.
            } catch (Exception e) {
                LoggerFactory.getLogger("CylaRo").warn("[CatchInfo] client handler failed", e);
            }
        });
    }
}
