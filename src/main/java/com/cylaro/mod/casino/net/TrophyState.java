package com.cylaro.mod.casino.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The trophy case: for each game, the best a player has done and who did it.
 *
 * @param boards
 * one line per game
 */
public record TrophyState(List<TrophyState.Board> boards) {
	/**
	 * The most boards sent in one message; both writing and reading stop here.
	 */
	private static final int MOST = 12;

	/**
	 * One trophy.
	 *
	 * @param game
	 * which game
	 * @param counted what is counted
	 * @param best
	 * the best number anyone has put up
	 * @param name       who put it up
	 */
	public record Board(String game, String counted, int best, String name) {
	}

	/** Writes at most {@link #MOST} boards to the buffer. */
	public void write(FriendlyByteBuf out) {
		// Boards past the twelfth are dropped, keeping list order; the count written is the count
		// that follows.
		int n = Math.min(MOST, boards.size());
		out.writeVarInt(n);
		for (Board b : boards.subList(0, n)) {
			// Each string is capped at 32 characters, matching read.
			out.writeUtf(b.game, 32);
			out.writeUtf(b.counted, 32);
			out.writeVarInt(b.best);
			out.writeUtf(b.name, 32);
		}
	}

	/** Reads at most {@link #MOST} boards from the buffer. */
	public static TrophyState read(FriendlyByteBuf in) {
		int n = Math.min(MOST, in.readVarInt());
		List<Board> boards = new ArrayList<>(n);
		for (int i = 0; i < n; i++)
			boards.add(new Board(in.readUtf(32), in.readUtf(32), in.readVarInt(), in.readUtf(32)));
		return new TrophyState(boards);
	}
}
