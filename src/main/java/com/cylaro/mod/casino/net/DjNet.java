/*
 * Declares the jukebox's three custom payloads and binds them to handlers in register. Library and
 * Chunk travel server to client and are passed to CasinoHooks.CLIENT. Need travels client to
 * server and is passed to CasinoHooks.SERVER along with the sending player. Each handler drops the
 * payload when its hook is null. Every codec writes and reads its fields in one order with the
 * same string caps on both sides, so the two halves must be changed together.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.CasinoHooks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The jukebox's wire: which tracks the venue has, one file arriving in pieces, and the
 * client asking for a file.
 */
public final class DjNet {
	/**
	 * Holds only nested payload types and register, so it is never instantiated.
	 */
	private DjNet() {
	}

	private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> named(String name) {
		// Payload ids come out as cylaro:dj_<name>. Each name must be unique among registered
		// payloads.
		return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cylaro", "dj_" + name));
	}

	/** One track as the library lists it. */
	public record Track(String id, String title, String feel, int seconds) {
	}

	/** The tracks and the position of the jukebox they belong to. */
	public record Library(BlockPos core, List<Track> tracks) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Library> TYPE = DjNet.named("library");
		/**
		 * Sends the position and a track count, then four fields per track; id is capped at 64
		 * characters, title and feel at 256, with the reader using the same caps, so an over-long
		 * string fails to encode instead of being cut.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Library> CODEC = StreamCodec.of((buf, p) -> {
			buf.writeBlockPos(p.core);
			buf.writeVarInt(p.tracks.size());
			for (Track t : p.tracks) {
				buf.writeUtf(t.id(), 64);
				buf.writeUtf(t.title(), 256);
				buf.writeUtf(t.feel(), 256);
				buf.writeVarInt(t.seconds());
			}
		}, buf -> {
			BlockPos core = buf.readBlockPos();
			int n = buf.readVarInt();
			List<Track> tracks = new ArrayList<>(n);
			for (int i = 0; i < n; i++) {
				tracks.add(new Track(buf.readUtf(64), buf.readUtf(256), buf.readUtf(256), buf.readVarInt()));
			}
			return new Library(core, tracks);
		});

		@Override
		public CustomPacketPayload.Type<Library> type() {
			return TYPE;
		}
	}

	/** Part of one asset, placed at {@code offset} within a file of {@code total} bytes. */
	public record Chunk(String id, int kind, int offset, int total, byte[] data) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Chunk> TYPE = DjNet.named("chunk");
		/**
		 * The reader accepts at most 65536 bytes of data, so a sender must split a file into
		 * pieces no larger than that, each tagged with its offset and the file's total size.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Chunk> CODEC = StreamCodec.of((buf, p) -> {
			buf.writeUtf(p.id, 64);
			buf.writeVarInt(p.kind);
			buf.writeVarInt(p.offset);
			buf.writeVarInt(p.total);
			buf.writeByteArray(p.data);
		}, buf -> new Chunk(buf.readUtf(64), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
				buf.readByteArray(65536)));

		@Override
		public CustomPacketPayload.Type<Chunk> type() {
			return TYPE;
		}
	}

	/** "Send me this." */
	public record Need(String id, int kind) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<Need> TYPE = DjNet.named("need");
		/**
		 * Uses the same 64-character id cap as Library and Chunk, so any id listed there fits
		 * here.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Need> CODEC = StreamCodec.of((buf, p) -> {
			buf.writeUtf(p.id, 64);
			buf.writeVarInt(p.kind);
		}, buf -> new Need(buf.readUtf(64), buf.readVarInt()));

		@Override
		public CustomPacketPayload.Type<Need> type() {
			return TYPE;
		}
	}

	public static void register(PayloadRegistrar wire) {
		// The hook is looked up when the payload arrives; if CLIENT is null the library is
		// dropped, not kept for later.
		wire.playToClient(Library.TYPE, Library.CODEC, (payload, context) -> {
			CasinoHooks.Client client = CasinoHooks.CLIENT;
			if (client != null) {
				client.djLibrary(payload);
			}
		});
		wire.playToClient(Chunk.TYPE, Chunk.CODEC, (payload, context) -> {
			CasinoHooks.Client client = CasinoHooks.CLIENT;
			if (client != null) {
				client.djChunk(payload);
			}
		});
		// Acts only when the server hook is set and the sender is a ServerPlayer; the pattern
		// match also binds player for the call.
		wire.playToServer(Need.TYPE, Need.CODEC, (payload, context) -> {
			CasinoHooks.Server casino = CasinoHooks.SERVER;
			if (casino != null && context.player() instanceof ServerPlayer player) {
				casino.djNeed(player, payload.id(), payload.kind());
			}
		});
	}
}
