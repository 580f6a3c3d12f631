/*
 * Defines the photo messages and registers their handlers. Upload carries one piece of a split
 * image from a client to the server, keyed by a block position. Ask asks the server for a picture
 * by id, and Picture carries an id and PNG bytes back to a client. register sends the two
 * server-bound messages to CasinoHooks.SERVER and the client-bound one to CasinoHooks.CLIENT. A
 * message is dropped without error when that hook is null. State is a separate record that stores
 * a subject and start time, with a sentinel UUID standing for no subject.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.CasinoHooks;
import com.cylaro.mod.casino.game.Photo;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PhotoNet {
    /**
     * The private constructor keeps the class from being instantiated; it only groups the nested
     * types and register.
     */
    private PhotoNet() {
    }

    /**
     * State round-trips a nullable subject: write swaps null for NOBODY, and read turns NOBODY
     * back into null.
     */
    public record State(UUID subject, long startedAt) {
        private static final UUID NOBODY = new UUID(0L, 0L);

        public void write(FriendlyByteBuf out) {
            // writeUUID cannot take null, so the sentinel is written in its place.
            out.writeUUID(subject == null ? NOBODY : subject);
            out.writeLong(startedAt);
        }

        public static State read(FriendlyByteBuf in) {
            UUID who = in.readUUID();
            // Java evaluates arguments left to right, so readLong runs after the UUID is consumed,
            // which matches the write order.
            return new State(NOBODY.equals(who) ? null : who, in.readLong());
        }
    }

    /**
     * piece is this part's index and pieces is the total count the server receives for one image.
     */
    public record Upload(BlockPos core, int piece, int pieces, byte[] bytes) implements CustomPacketPayload {
        public static final Type<Upload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("cylaro", "photo_upload"));
        /**
         * The decoder refuses byte arrays over Photo.PIECE bytes, but the encoder sets no limit, so
         * each piece must stay within that.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Upload> CODEC = StreamCodec.of(
                (buf, p) -> {
                    // These four writes must stay in the same order as the four reads in the
                    // decoder below.
                    buf.writeBlockPos(p.core);
                    buf.writeVarInt(p.piece);
                    buf.writeVarInt(p.pieces);
                    buf.writeByteArray(p.bytes);
                },
                buf -> new Upload(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(),
                        buf.readByteArray(Photo.PIECE)));

        @Override
        public Type<Upload> type() {
            return TYPE;
        }
    }

    /**
     * The id is capped at 36 characters on both encode and decode, so a longer id fails to encode
     * rather than being cut short.
     */
    public record Ask(String id) implements CustomPacketPayload {
        public static final Type<Ask> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("cylaro", "photo_ask"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Ask> CODEC = StreamCodec.of(
                (buf, p) -> buf.writeUtf(p.id, 36),
                buf -> new Ask(buf.readUtf(36)));

        @Override
        public Type<Ask> type() {
            return TYPE;
        }
    }

    /**
     * Picture is the only client-bound message here; it pairs an id with the PNG bytes for that
     * id.
     */
    public record Picture(String id, byte[] png) implements CustomPacketPayload {
        public static final Type<Picture> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("cylaro", "photo_picture"));
        /**
         * The decoder refuses images over Photo.MOST_BYTES bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Picture> CODEC = StreamCodec.of(
                (buf, p) -> {
                    buf.writeUtf(p.id, 36);
                    buf.writeByteArray(p.png);
                },
                buf -> new Picture(buf.readUtf(36), buf.readByteArray(Photo.MOST_BYTES)));

        @Override
        public Type<Picture> type() {
            return TYPE;
        }
    }

    /**
     * Each handler reads its hook when a message arrives, not when register runs, so a hook set
     * after registration is still used.
     */
    public static void register(PayloadRegistrar wire) {
        wire.playToServer(Upload.TYPE, Upload.CODEC, (payload, context) -> {
            CasinoHooks.Server casino = CasinoHooks.SERVER;
            // The instanceof check binds the sender as a ServerPlayer; if the context player is
            // not one, the payload is ignored.
            if (casino != null && context.player() instanceof ServerPlayer player) {
                casino.photoPiece(player, payload);
            }
        });
        wire.playToServer(Ask.TYPE, Ask.CODEC, (payload, context) -> {
            CasinoHooks.Server casino = CasinoHooks.SERVER;
            if (casino != null && context.player() instanceof ServerPlayer player) {
                casino.photoAsk(player, payload.id());
            }
        });
        // On the client side only the CLIENT hook is checked, because no player is needed to show
        // a picture.
        wire.playToClient(Picture.TYPE, Picture.CODEC, (payload, context) -> {
            CasinoHooks.Client screens = CasinoHooks.CLIENT;
            if (screens != null) {
                screens.photo(payload);
            }
        });
    }
}
