/*
 * Carries a shuffleboard snapshot. It holds per-seat players and names, the game mode, the seat
 * order and the points per side, then turn and end counters, flags and the winner. It also carries
 * the board before a slide, the slide's weight, lean, strength and time, and the board now. side,
 * weights, seat, place and alone interpret a decoded snapshot. winner is shifted by one on the
 * wire so that -1 is sent as 0.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.game.Shuffle;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record ShuffleState(UUID[] players, String[] names, int game, int[] seats, int[] points, int turn,
                           int slid, int end, boolean reversed, boolean setup, int winner, String said,
                           Shuffle.Board before, int weight, float lean, float strength, long slidAt,
                           Shuffle.Board now) {

    /**
     * Empty seats are sent as this sentinel and read back as null.
     */
    private static final UUID NOBODY = new UUID(0L, 0L);

    /**
     * seat scans Shuffle.SEATS entries and returns -1 when none match. who must be non-null, and
     * null seats never match.
     */
    public int seat(UUID who) {
        for (int i = 0; i < Shuffle.SEATS; i++) {
            if (who.equals(players[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * place returns the index of seat within seats, for example seats {3,1}, seat 1 gives 1, or -1
     * if the seat is absent.
     */
    public int place(int seat) {
        for (int i = 0; i < seats.length; i++) {
            if (seats[i] == seat) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In doubles, places pair off by parity, so place 3 gives side 1. Practice puts every place on
     * side 0. Any other game gives each place its own side.
     */
    public int side(int place) {
        return game == Shuffle.DOUBLES ? place % 2 : game == Shuffle.PRACTICE ? 0 : place;
    }

    public boolean alone() {
        return game == Shuffle.PRACTICE;
    }

    /**
     * One count of Shuffle.EACH weights per side with points, so two sides give 2 × EACH.
     */
    public int weights() {
        return points.length * Shuffle.EACH;
    }

    /**
     * players and names must hold at least Shuffle.SEATS entries.
     */
    public void write(FriendlyByteBuf out) {
        for (int i = 0; i < Shuffle.SEATS; i++) {
            out.writeUUID(players[i] == null ? NOBODY : players[i]);
            // A null name is sent as "" and is not restored to null on read.
            out.writeUtf(names[i] == null ? "" : names[i]);
        }
        out.writeVarInt(game);
        // Both lists are length-prefixed. On read, seats is capped at Shuffle.SEATS and points at
        // Shuffle.SIDES.
        out.writeVarInt(seats.length);
        for (int s : seats) {
            out.writeVarInt(s);
        }
        out.writeVarInt(points.length);
        for (int p : points) {
            out.writeVarInt(p);
        }
        out.writeVarInt(turn);
        out.writeVarInt(slid);
        out.writeVarInt(end);
        out.writeBoolean(reversed);
        out.writeBoolean(setup);
        // -1 for no winner goes out as 0, and read subtracts 1.
        out.writeVarInt(winner + 1);
        out.writeUtf(said);
        board(out, before);
        out.writeVarInt(weight);
        out.writeFloat(lean);
        out.writeFloat(strength);
        out.writeLong(slidAt);
        board(out, now);
    }

    /**
     * Writes Shuffle.WEIGHTS entries as x, y, played and off in that order; the board arrays must
     * be at least that long.
     */
    private static void board(FriendlyByteBuf out, Shuffle.Board b) {
        for (int i = 0; i < Shuffle.WEIGHTS; i++) {
            out.writeDouble(b.x[i]);
            out.writeDouble(b.y[i]);
            out.writeBoolean(b.played[i]);
            out.writeBoolean(b.off[i]);
        }
    }

    /**
     * Mirrors the writer field for field on a fresh Board.
     */
    private static Shuffle.Board board(FriendlyByteBuf in) {
        Shuffle.Board b = new Shuffle.Board();
        for (int i = 0; i < Shuffle.WEIGHTS; i++) {
            b.x[i] = in.readDouble();
            b.y[i] = in.readDouble();
            b.played[i] = in.readBoolean();
            b.off[i] = in.readBoolean();
        }
        return b;
    }

    public static ShuffleState read(FriendlyByteBuf in) {
        UUID[] players = new UUID[Shuffle.SEATS];
        String[] names = new String[Shuffle.SEATS];
        for (int i = 0; i < Shuffle.SEATS; i++) {
            UUID p = in.readUUID();
            players[i] = NOBODY.equals(p) ? null : p;
            names[i] = in.readUtf();
        }
        int game = in.readVarInt();
        int[] seats = new int[Math.min(Shuffle.SEATS, in.readVarInt())];
        for (int i = 0; i < seats.length; i++) {
            seats[i] = in.readVarInt();
        }
        int[] points = new int[Math.min(Shuffle.SIDES, in.readVarInt())];
        for (int i = 0; i < points.length; i++) {
            points[i] = in.readVarInt();
        }
        int turn = in.readVarInt();
        int slid = in.readVarInt();
        int end = in.readVarInt();
        boolean reversed = in.readBoolean();
        boolean setup = in.readBoolean();
        int winner = in.readVarInt() - 1;
        String said = in.readUtf();
        Shuffle.Board before = board(in);
        int weight = in.readVarInt();
        float lean = in.readFloat();
        float strength = in.readFloat();
        long slidAt = in.readLong();
        // The final board(in) runs after slidAt is read, because the now board is written last.
        return new ShuffleState(players, names, game, seats, points, turn, slid, end, reversed, setup, winner,
                said, before, weight, lean, strength, slidAt, board(in));
    }
}
