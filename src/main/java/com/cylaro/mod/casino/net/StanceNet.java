package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.CasinoHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Tells one player where to stand and look while at a station, or to get up.
 */
public final class StanceNet {
	/**
	 * Give the player their stance, or take it away.
	 *
	 * @param on         to stand there, or get up
	 * @param core       the station's origin block
	 * @param game       the game held there
	 * @param x          where to stand
	 * @param y          where to stand
	 * @param z          where to stand
	 * @param yaw        which way to look, in degrees
	 * @param pitch      which way to look, in degrees
	 * @param yawRange   how freely the yaw may move, either side
	 * @param pitchRange how freely the pitch may move, either side
	 * @param fov        the field of view to hold while seated
	 * @param camX       the camera position
	 * @param camY       the camera position
	 * @param camZ       the camera position
	 * @param camYaw     the camera yaw
	 * @param camPitch   the camera pitch
	 */
	public record Stance(boolean on, BlockPos core, String game,
			double x, double y, double z, float yaw, float pitch,
			float yawRange, float pitchRange, float fov,
			double camX, double camY, double camZ,
			float camYaw, float camPitch)
			implements CustomPacketPayload {

		/**
		 * The id must match on both sides for the payload to be routed.
		 */
		public static final CustomPacketPayload.Type<Stance> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath("cylaro", "casino_stance"));

		/**
		 * The reader takes the fields back in exactly the order they are written here, so adding,
		 * removing or moving a field means changing both halves together. The game name is capped
		 * at 32 characters on both ends.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Stance> CODEC = StreamCodec.of(
				(buf, p) -> {
					buf.writeBoolean(p.on);
					buf.writeBlockPos(p.core);
					buf.writeUtf(p.game, 32);
					buf.writeDouble(p.x).writeDouble(p.y).writeDouble(p.z);
					buf.writeFloat(p.yaw).writeFloat(p.pitch).writeFloat(p.yawRange).writeFloat(p.pitchRange)
							.writeFloat(p.fov);
					buf.writeDouble(p.camX).writeDouble(p.camY).writeDouble(p.camZ);
					buf.writeFloat(p.camYaw).writeFloat(p.camPitch);
				},
				buf -> new Stance(
						buf.readBoolean(), buf.readBlockPos(), buf.readUtf(32),
						buf.readDouble(), buf.readDouble(), buf.readDouble(),
						buf.readFloat(), buf.readFloat(),
						buf.readFloat(), buf.readFloat(), buf.readFloat(),
						buf.readDouble(), buf.readDouble(), buf.readDouble(),
						buf.readFloat(), buf.readFloat()));

		/** Get up. */
		public static Stance off(BlockPos core, String game) {
			// The position and angles are zeroed and fov is the only number given a value; core
			// and game still name the station being left.
			return new Stance(false, core, game,
					0, 0, 0, 0, 0, 0, 0, 70, 0, 0, 0, 0, 0);
		}

		@Override
		public CustomPacketPayload.Type<Stance> type() {
			return TYPE;
		}
	}

	private StanceNet() {
	}

	/** Wire the one message this system sends. */
	public static void register(PayloadRegistrar wire) {
		// Sent from server to client only. If no client hook is installed, the stance is dropped
		// without effect.
		wire.playToClient(Stance.TYPE, Stance.CODEC, (payload, context) -> {
			CasinoHooks.Client screens = CasinoHooks.CLIENT;
			if (screens != null)
				screens.stance(payload);
		});
	}
}
