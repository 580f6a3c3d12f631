/*
 * Carries a poker table snapshot from writer to reader. It holds the round header, the board
 * cards, one Seat block per seat, and then the viewer's seat, balance and table limits. read must
 * consume fields in exactly the order write emits them. Several fields travel as a single byte,
 * which limits their range.
 */
package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

/**
 * You is the viewer's seat index, and noLimit is sent as the last field.
 */
public record PokerState(int phase, int clock, int hand, int button, int turn, long pot, long toMatch, long leastRaiseTo,
                         int[] board, Seat[] seats, int you, long balance, long big, long leastBuyIn, long mostBuyIn, long raked,
                         boolean noLimit) {

    public record Seat(String name, long stack, long bet, boolean in, boolean folded, int last, int[] cards, long won, String made) {
    }

    public void write(FriendlyByteBuf out) {
        // writeByte keeps the low 8 bits and readByte is signed. For example, turn -1 goes out as
        // 0xFF and reads back as -1, but 200 would read back as -56, so byte fields must stay
        // within -128..127.
        out.writeByte(phase);
        out.writeVarInt(clock);
        out.writeVarInt(hand);
        out.writeByte(button);
        out.writeByte(turn);
        out.writeVarLong(pot);
        out.writeVarLong(toMatch);
        out.writeVarLong(leastRaiseTo);
        // On read the board is capped at 8 entries and the cards of each seat at 4.
        out.writeVarIntArray(board);
        // Because the count is a signed byte, at most 127 seats survive the round trip.
        out.writeByte(seats.length);
        for (Seat seat : seats) {
            out.writeUtf(seat.name, 64);
            out.writeVarLong(seat.stack);
            out.writeVarLong(seat.bet);
            out.writeBoolean(seat.in);
            out.writeBoolean(seat.folded);
            out.writeByte(seat.last);
            out.writeVarIntArray(seat.cards);
            out.writeVarLong(seat.won);
            // The hand description travels with a 48-character limit, so longer text fails to
            // encode.
            out.writeUtf(seat.made, 48);
        }
        out.writeByte(you);
        // Balance alone is a fixed 8-byte long, while the neighbouring amounts are VarLongs, so
        // the reader must use readLong here.
        out.writeLong(balance);
        out.writeVarLong(big);
        out.writeVarLong(leastBuyIn);
        out.writeVarLong(mostBuyIn);
        out.writeVarLong(raked);
        out.writeBoolean(noLimit);
    }

    public static PokerState read(FriendlyByteBuf in) {
        int phase = in.readByte();
        int clock = in.readVarInt();
        int hand = in.readVarInt();
        int button = in.readByte();
        int turn = in.readByte();
        long pot = in.readVarLong();
        long toMatch = in.readVarLong();
        long leastRaiseTo = in.readVarLong();
        int[] board = in.readVarIntArray(8);

        Seat[] seats = new Seat[in.readByte()];
        for (int i = 0; i < seats.length; i++) {
            // The constructor arguments are read left to right, which matches the order of the
            // writes in the seat loop.
            seats[i] = new Seat(in.readUtf(64), in.readVarLong(), in.readVarLong(),
                    in.readBoolean(), in.readBoolean(), in.readByte(), in.readVarIntArray(4),
                    in.readVarLong(), in.readUtf(48));
        }

        // The trailing reads in this call follow the write order: you, balance, big, leastBuyIn,
        // mostBuyIn, raked, noLimit.
        return new PokerState(phase, clock, hand, button, turn, pot, toMatch, leastRaiseTo, board,
                seats, in.readByte(), in.readLong(), in.readVarLong(), in.readVarLong(), in.readVarLong(), in.readVarLong(), in.readBoolean());
    }
}
