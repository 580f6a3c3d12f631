/*
 * Copies one darts game's full state between server and client as an immutable record, so write
 * and read must handle the same fields in the same order. For each of Darts.PLAYERS seats they
 * handle the seat's fields, including its cricket marks as CRICKET_NUMBERS.length single bytes.
 * Then come the turn counters, a count-prefixed list of darts and the trailing fields. Empty seats
 * go out as the NOBODY sentinel and return as null. winner and charging are sent plus one, so the
 * -1 that empty() uses travels as 0. empty() builds the board shown before any real state arrives.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.game.Darts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Everything one client needs to paint a board mid-game: the players and their scores,
 * whose turn it is, and where the darts have landed.
 */
public record DartsState(int game,
                         int phase,
                         UUID[] players,
                         String[] names,
                         int[] counts,
                         boolean[] opened,
                         int[][] marks,
                         int[] legs,
                         float[] bullUp,
                         int[] dartsThrown,
                         int[] scored,
                         int turn,
                         int round,
                         int legStarter,
                         int turnStart,
                         List<Dart> darts,
                         int thrown,
                         int since,
                         int winner,
                         String said,
                         long seed,
                         int charging,
                         float tipsy,
                         boolean between) {

	/**
	 * A landed dart: board position x,y, the number and times it hit, and the seat that threw it;
	 * hit() repackages number and times as a Darts.Hit.
	 */
	public record Dart(float x, float y, int number, int times, int seat) {
		public Darts.Hit hit() {
			return new Darts.Hit(number, times);
		}
	}

	/**
	 * Written in place of a null seat, since writeUUID needs a value; read turns it back into
	 * null.
	 */
	private static final UUID NOBODY = new UUID(0, 0);

	/** Whether {@code who} is one of the players at the board. */
	public boolean plays(UUID who) {
		// Walks every seat including empty ones; who.equals(null) is false so empty seats never
		// match, but a null who throws.
		for (UUID p : players()) {
			if (who.equals(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first seat holding who, or -1 when absent, so callers must check before indexing
	 * the per-seat arrays.
	 */
	public int seat(UUID who) {
		for (int i = 0; i < players.length; i++) {
			if (who.equals(players[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Counts occupied seats; seats need not be packed, e.g. players [a, null, b, null] gives 2.
	 */
	public int playing() {
		int n = 0;
		for (UUID p : players) {
			if (p != null) {
				n++;
			}
		}
		return n;
	}

	public double average(int seat) {
		// Points per dart times three, and 0 before any dart so nothing is divided by zero; e.g.
		// 180 scored in 9 darts gives 3.0*180/9 = 60.0, the 3.0 forcing floating-point division.
		return dartsThrown[seat] == 0 ? 0 : 3.0 * scored[seat] / dartsThrown[seat];
	}

	public void write(FriendlyByteBuf out) {
		out.writeVarInt(game);
		out.writeVarInt(phase);
		// Writes exactly Darts.PLAYERS seats whatever players.length is, so every per-seat array
		// needs at least that many entries, matching the count read uses.
		for (int i = 0; i < Darts.PLAYERS; i++) {
			out.writeUUID(players[i] == null ? NOBODY : players[i]);
			out.writeUtf(names[i] == null ? "" : names[i]);
			out.writeVarInt(counts[i]);
			out.writeBoolean(opened[i]);
			// Each mark goes out as one byte, so values must fit in a byte, and each row must hold
			// exactly CRICKET_NUMBERS.length entries or read falls out of step with the stream.
			for (int m : marks[i]) {
				out.writeByte(m);
			}
			out.writeVarInt(legs[i]);
			out.writeFloat(bullUp[i]);
			out.writeVarInt(dartsThrown[i]);
			out.writeVarInt(scored[i]);
		}
		out.writeVarInt(turn);
		out.writeVarInt(round);
		out.writeVarInt(legStarter);
		out.writeVarInt(turnStart);
		// The size prefix tells read how many five-field darts follow.
		out.writeVarInt(darts.size());
		for (Dart d : darts) {
			out.writeFloat(d.x());
			out.writeFloat(d.y());
			out.writeVarInt(d.number());
			out.writeVarInt(d.times());
			out.writeVarInt(d.seat());
		}
		out.writeVarInt(thrown);
		out.writeVarInt(since);
		// Shifted up by one so the -1 for no winner is sent as 0; read subtracts one. charging is
		// handled the same way below.
		out.writeVarInt(winner + 1);
		out.writeUtf(said);
		out.writeLong(seed);
		out.writeVarInt(charging + 1);
		out.writeFloat(tipsy);
		out.writeBoolean(between);
	}

	public static DartsState read(FriendlyByteBuf in) {
		int game = in.readVarInt();
		int phase = in.readVarInt();
		int n = Darts.PLAYERS;
		UUID[] players = new UUID[n];
		String[] names = new String[n];
		int[] counts = new int[n];
		int[] legs = new int[n];
		int[] dartsThrown = new int[n];
		int[] scored = new int[n];
		boolean[] opened = new boolean[n];
		// Rows are sized from CRICKET_NUMBERS rather than from the stream, mirroring what write
		// emits per seat.
		int[][] marks = new int[n][Darts.CRICKET_NUMBERS.length];
		float[] bullUp = new float[n];
		for (int i = 0; i < n; i++) {
			UUID p = in.readUUID();
			// Turns the NOBODY sentinel back into an empty seat.
			players[i] = NOBODY.equals(p) ? null : p;
			names[i] = in.readUtf();
			counts[i] = in.readVarInt();
			opened[i] = in.readBoolean();
			for (int k = 0; k < marks[i].length; k++) {
				marks[i][k] = in.readByte();
			}
			legs[i] = in.readVarInt();
			bullUp[i] = in.readFloat();
			dartsThrown[i] = in.readVarInt();
			scored[i] = in.readVarInt();
		}
		int turn = in.readVarInt();
		int round = in.readVarInt();
		int legStarter = in.readVarInt();
		int turnStart = in.readVarInt();
		int count = in.readVarInt();
		List<Dart> darts = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			// Java evaluates arguments left to right, so these reads take x, y, number, times and
			// seat in the order write sent them.
			darts.add(new Dart(in.readFloat(), in.readFloat(), in.readVarInt(), in.readVarInt(), in.readVarInt()));
		}
		int thrown = in.readVarInt();
		int since = in.readVarInt();
		int winner = in.readVarInt() - 1;
		String said = in.readUtf();
		long seed = in.readLong();
		int charging = in.readVarInt() - 1;
		float tipsy = in.readFloat();
		boolean between = in.readBoolean();
		return new DartsState(game, phase, players, names, counts, opened, marks, legs, bullUp, dartsThrown, scored,
				turn, round, legStarter, turnStart, darts, thrown, since, winner, said, seed, charging, tipsy, between);
	}

	/**
	 * Blank board: phase 1, round 1, every seat empty with an empty name. Each count and turnStart
	 * start at Darts.start(0), every bullUp is -1, and there are no darts, no winner (-1) and no
	 * one charging (-1).
	 */
	public static DartsState empty() {
		int n = Darts.PLAYERS;
		String[] names = new String[n];
		Arrays.fill(names, "");
		int[] counts = new int[n];
		Arrays.fill(counts, Darts.start(0));
		float[] bullUp = new float[n];
		Arrays.fill(bullUp, -1f);
		return new DartsState(0, 1, new UUID[n], names, counts,
				new boolean[n], new int[n][Darts.CRICKET_NUMBERS.length],
				new int[n], bullUp, new int[n],
				new int[n], 0, 1, 0, Darts.start(0), List.of(),
				0, 0, -1, "", 0L, -1, 0f, false);
	}
}
