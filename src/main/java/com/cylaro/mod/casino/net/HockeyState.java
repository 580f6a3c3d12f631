/*
 * Copies an air hockey table's state for exactly two seats. Per seat it sends the id, name, score
 * and mallet position. Then come the puck's position and velocity, the timers and phase, and the
 * match counters. read consumes the fields in that order. Empty seats go out as the NOBODY
 * sentinel and return as null. winner and asked are sent plus one, so -1 travels as 0.
 */
package com.cylaro.mod.casino.net;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Everything an air hockey table puts on the wire: roster, score, and where the
 * puck and mallets are.
 */
public record HockeyState(UUID[] players, String[] names, int[] scores,
                          float px, float py, float vx, float vy,
                          float[] mx, float[] my,
						  int winner, int sinceGoal, long tick, int phase, int phaseTicks, int inHalf, int asked, String said,
						  int[] games, int[] heard) {

	private static final UUID NOBODY = new UUID(0, 0);

	/**
	 * Checks only seats 0 and 1; an empty seat never matches, but a null who throws.
	 */
	public int seat(UUID who) {
		for (int i = 0; i < 2; i++) {
			if (who.equals(players[i])) {
				return i;
			}
		}
		return -1;
	}

	public void write(FriendlyByteBuf out) {
		for (int i = 0; i < 2; i++) {
			out.writeUUID(players[i] == null ? NOBODY : players[i]);
			out.writeUtf(names[i] == null ? "" : names[i]);
			out.writeVarInt(scores[i]);
			out.writeFloat(mx[i]);
			out.writeFloat(my[i]);
		}
		out.writeFloat(px);
		out.writeFloat(py);
		out.writeFloat(vx);
		out.writeFloat(vy);
		out.writeVarInt(winner + 1);
		out.writeVarInt(sinceGoal);
		out.writeLong(tick);
		out.writeVarInt(phase);
		out.writeVarInt(phaseTicks);
		out.writeVarInt(inHalf);
		out.writeVarInt(asked + 1);
		// said is capped at 128 characters both here and in read.
		out.writeUtf(said, 128);
		out.writeVarInt(games[0]);
		out.writeVarInt(games[1]);
		out.writeVarInt(heard[0]);
		out.writeVarInt(heard[1]);
	}

	public static HockeyState read(FriendlyByteBuf in) {
		UUID[] players = new UUID[2];
		String[] names = new String[2];
		int[] scores = new int[2];
		float[] mx = new float[2];
		float[] my = new float[2];
		for (int i = 0; i < 2; i++) {
			UUID p = in.readUUID();
			players[i] = NOBODY.equals(p) ? null : p;
			names[i] = in.readUtf();
			scores[i] = in.readVarInt();
			mx[i] = in.readFloat();
			my[i] = in.readFloat();
		}
		float px = in.readFloat();
		float py = in.readFloat();
		float vx = in.readFloat();
		float vy = in.readFloat();
		int winner = in.readVarInt() - 1;
		int sinceGoal = in.readVarInt();
		long tick = in.readLong();
		// The remaining fields are read inside the constructor call, and left-to-right argument
		// evaluation takes phase, phaseTicks, inHalf, asked, said, games and heard in the order
		// write sent them.
		return new HockeyState(players, names, scores, px, py, vx, vy, mx, my, winner, sinceGoal, tick,
				in.readVarInt(), in.readVarInt(),
				in.readVarInt(),
				in.readVarInt() - 1,
				in.readUtf(128),
				new int[]{in.readVarInt(), in.readVarInt()},
				new int[]{in.readVarInt(), in.readVarInt()});
	}
}
