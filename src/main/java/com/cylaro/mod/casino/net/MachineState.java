/*
 * Sends one machine's state to one client: the player, phase, bet, step values, sequence and age,
 * balance and wins. A presence flag follows, then the round only when there is one. write returns
 * right after a false flag, and read builds a Round only when the flag is true, so both sides stay
 * in step. jackpot is sent plus one so -1 travels as 0.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.game.Round;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One client's one machine, server to client: who is playing, the bet and balance,
 * and the round itself when there is one.
 */
public record MachineState(String player, int phase, long bet, long[] steps, int seq, int age,
						   long balance, long win, long jackpotWon, Round round) {

	/** Largest array lengths the decoder accepts for a round's marks and frames. */
	private static final int MOST_CELLS = 65_536;
	private static final int MOST_FRAMES = 65_536;

	public static final int SPIN = 1;

	public void write(FriendlyByteBuf out) {
		out.writeUtf(player, 64);
		// phase goes out as a single byte, so it must fit in -128..127, and readByte returns it
		// signed.
		out.writeByte(phase);
		out.writeVarLong(bet);
		out.writeLongArray(steps);
		out.writeVarInt(seq);
		out.writeVarInt(age);
		// balance is a fixed 8-byte long, while bet, win and jackpotWon use VarLong, which is
		// short for small non-negative values but longer for negative ones.
		out.writeLong(balance);
		out.writeVarLong(win);
		out.writeVarLong(jackpotWon);
		out.writeBoolean(round != null);
		if (round == null) {
			return;
		}
		out.writeVarInt(round.cells());
		out.writeVarIntArray(round.frames());
		out.writeVarIntArray(round.marks());
		out.writeLongArray(round.pays());
		out.writeVarInt(round.jackpot() + 1);
	}

	public static MachineState read(FriendlyByteBuf in) {
		String player = in.readUtf(64);
		int phase = in.readByte();
		long bet = in.readVarLong();
		long[] steps = in.readLongArray();
		int seq = in.readVarInt();
		int age = in.readVarInt();
		long balance = in.readLong();
		long win = in.readVarLong();
		long jackpotWon = in.readVarLong();
		Round round = null;
		if (in.readBoolean()) {
			int cells = in.readVarInt();
			// frames and marks are read with the MOST_ caps. A round whose arrays exceed them can
			// be written but not read back.
			int[] frames = in.readVarIntArray(MOST_FRAMES);
			int[] marks = in.readVarIntArray(MOST_CELLS);
			long[] pays = in.readLongArray();
			round = new Round(cells, frames, marks, pays, in.readVarInt() - 1);
		}
		return new MachineState(player, phase, bet, steps, seq, age, balance, win, jackpotWon, round);
	}
}
