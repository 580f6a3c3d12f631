package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.game.Ferris;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Everything a wheel needs to turn the same way for everyone: its motion, and who
 * is aboard where.
 */
public record FerrisState(Ferris.Motion motion, int[] chairs) {

	public void write(FriendlyByteBuf out) {
		// The five motion values are written in the order of Motion's constructor, which read
		// calls directly.
		out.writeLong(motion.t0());
		out.writeDouble(motion.a0());
		out.writeDouble(motion.v0());
		out.writeDouble(motion.acc());
		out.writeDouble(motion.accFor());
		out.writeVarIntArray(chairs);
	}

	public static FerrisState read(FriendlyByteBuf in) {
		Ferris.Motion motion = new Ferris.Motion(in.readLong(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
		// More than 48 entries fails inside readVarIntArray, and fewer fails just below. The
		// writer must always send exactly 48 chairs.
		int[] chairs = in.readVarIntArray(48);
		if (chairs.length != 48) {
			throw new IllegalStateException("A wheel of " + chairs.length + " seats");
		}
		return new FerrisState(motion, chairs);
	}
}
