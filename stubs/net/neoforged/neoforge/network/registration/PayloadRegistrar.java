// Stand-in for NeoForge (host): keeps each payload type's direction, codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(boolean toServer, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        /** Sends the payload over the wire: encode, decode, hand the copy to the handler. */
        @SuppressWarnings("unchecked")
        public void receive(CustomPacketPayload payload, RegistryFriendlyByteBuf buf, IPayloadContext context) {
            // Unlike NeoForge, which sends the bytes over a connection, this stub encodes into the
            // given buffer and decodes from it on the sending side.
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), context);
        }
    }

    private final Map<ResourceLocation, Entry<?>> into;

    public PayloadRegistrar(Map<ResourceLocation, Entry<?>> into) {
        this.into = into;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Entry<>(true, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Entry<>(false, codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (into.putIfAbsent(type.id(), entry) != null) throw new IllegalStateException("Payload registered twice: " + type.id());
        return this;
    }
}
