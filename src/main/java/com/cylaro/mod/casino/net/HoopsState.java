/*
 * Carries one hoops screen's state in a fixed order: the shooter, their score and start time, the
 * best score and who holds it, shots in flight, the queue of waiting players, and round standings
 * with a winner. A missing player goes out as the NOBODY sentinel and returns as null. charging is
 * sent plus one, so -1 travels as 0.
 */
package com.cylaro.mod.casino.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** Everything a screen needs to paint itself. */
public record HoopsState(UUID player, String name, long startedAt, int score, int best, String bestName, List<Shot> shots,
						 int charging, String versus, int versusScore, boolean overtime,
						 List<String> line, boolean round, List<Standing> standings, String winner, int winnerScore) {
	private static final UUID NOBODY = new UUID(0, 0);

	public record Shot(long at, float yaw, float pitch, float strength, float hoopX, int end) {
	}

	public record Standing(String name, int score) {
	}

	public void write(FriendlyByteBuf out) {
		out.writeUUID(player == null ? NOBODY : player);
		// name and bestName are written and read with the default length cap, unlike the
		// 32-character names further down.
		out.writeUtf(name);
		out.writeLong(startedAt);
		out.writeVarInt(score);
		out.writeVarInt(best);
		out.writeUtf(bestName);
		out.writeVarInt(shots.size());
		for (Shot s : shots) {
			out.writeLong(s.at());
			out.writeFloat(s.yaw());
			out.writeFloat(s.pitch());
			out.writeFloat(s.strength());
			out.writeFloat(s.hoopX());
			out.writeVarInt(s.end());
		}
		// Shifted by one so -1 for nothing charging goes out as 0; read subtracts it back.
		out.writeVarInt(charging + 1);
		out.writeUtf(versus);
		out.writeVarInt(versusScore);
		out.writeBoolean(overtime);
		out.writeVarInt(line.size());
		// Names in line and standings, and the winner, are capped at 32 characters on both sides.
		for (String name : line) {
			out.writeUtf(name, 32);
		}
		out.writeBoolean(round);
		out.writeVarInt(standings.size());
		for (Standing s : standings) {
			out.writeUtf(s.name(), 32);
			out.writeVarInt(s.score());
		}
		// winner must be non-null and at most 32 characters, since writeUtf encodes it directly.
		out.writeUtf(winner, 32);
		out.writeVarInt(winnerScore);
	}

	public static HoopsState read(FriendlyByteBuf in) {
		UUID p = in.readUUID();
		String name = in.readUtf();
		long startedAt = in.readLong();
		int score = in.readVarInt();
		int best = in.readVarInt();
		String bestName = in.readUtf();
		int n = in.readVarInt();
		List<Shot> shots = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			shots.add(new Shot(in.readLong(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readVarInt()));
		}
		int charging = in.readVarInt() - 1;
		String versus = in.readUtf();
		int versusScore = in.readVarInt();
		boolean overtime = in.readBoolean();
		// read takes at most 32 waiting names. If more were sent, the extra entries stay unread
		// and every later field is read from the wrong place. The writer must keep line, and
		// likewise standings, at 32 entries or fewer.
		int waiting = Math.min(32, in.readVarInt());
		List<String> line = new ArrayList<>(waiting);
		for (int i = 0; i < waiting; i++) {
			line.add(in.readUtf(32));
		}
		boolean round = in.readBoolean();
		int played = Math.min(32, in.readVarInt());
		List<Standing> standings = new ArrayList<>(played);
		for (int i = 0; i < played; i++) {
			standings.add(new Standing(in.readUtf(32), in.readVarInt()));
		}
		String winner = in.readUtf(32);
		int winnerScore = in.readVarInt();
		// Turns the NOBODY sentinel back into a null player.
		return new HoopsState(NOBODY.equals(p) ? null : p, name, startedAt, score, best, bestName, shots, charging, versus, versusScore, overtime, line, round, standings, winner, winnerScore);
	}
}
