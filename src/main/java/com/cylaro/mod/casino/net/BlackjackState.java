package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

/**
 * A blackjack table as one guest sees it.
 *
 * @param turnSeat whose hand is being played
 * @param you      the viewing guest's seat
 * @param balance  the viewing guest's balance
 * @param steps    the bet buttons
 */
public record BlackjackState(
        int phase, int clock, int round, int[] dealer, int turnSeat, int turnHand, Seat[] seats, int you,
        long balance, long least, long most, long[] steps, boolean mayDouble, boolean maySplit, boolean maySurrender,
        boolean noLimit) {
    /**
     * A hand: its cards, what was bet on it, and how it ended.
     *
     * @param paid what the hand paid out
     */
    public record Hand(int[] cards, long bet, int result, long paid, boolean doubled) {}

    /**
     * A seat: who sits there, their bets, and their hands.
     */
    public record Seat(String name, long bet, long lastBet, long insurance, boolean answered, Hand[] hands) {}

    public void write(FriendlyByteBuf out) {
        // Every single-byte field here returns sign-extended from readByte, so a -1 turn survives
        // the round trip. This covers phase, turn, the counts, result and seat. A count above 127
        // would read back as a negative array size.
        out.writeByte(phase);
        out.writeVarInt(clock);
        out.writeVarInt(round);
        // Read takes at most 32 cards, both for the dealer and for each hand.
        out.writeVarIntArray(dealer);
        out.writeByte(turnSeat);
        out.writeByte(turnHand);
        out.writeByte(seats.length);
        for (Seat s : seats) {
            out.writeUtf(s.name, 64);
            out.writeVarLong(s.bet);
            out.writeVarLong(s.lastBet);
            out.writeVarLong(s.insurance);
            out.writeBoolean(s.answered);
            // The hand count comes before the hands, because read sizes the array from it.
            out.writeByte(s.hands.length);
            for (Hand h : s.hands) {
                out.writeVarIntArray(h.cards);
                out.writeVarLong(h.bet);
                out.writeByte(h.result);
                out.writeVarLong(h.paid);
                out.writeBoolean(h.doubled);
            }
        }
        out.writeByte(you);
        out.writeLong(balance);
        out.writeVarLong(least);
        out.writeVarLong(most);
        out.writeLongArray(steps);
        out.writeBoolean(mayDouble);
        out.writeBoolean(maySplit);
        out.writeBoolean(maySurrender);
        out.writeBoolean(noLimit);
    }

    public static BlackjackState read(FriendlyByteBuf in) {
        int phase = in.readByte();
        int clock = in.readVarInt();
        int round = in.readVarInt();
        int[] dealer = in.readVarIntArray(32);
        int turnSeat = in.readByte();
        int turnHand = in.readByte();
        Seat[] seats = new Seat[in.readByte()];
        for (int i = 0; i < seats.length; i++) {
            String name = in.readUtf(64);
            long bet = in.readVarLong();
            long lastBet = in.readVarLong();
            long insurance = in.readVarLong();
            boolean answered = in.readBoolean();
            Hand[] hands = new Hand[in.readByte()];
            for (int h = 0; h < hands.length; h++) {
                hands[h] = new Hand(in.readVarIntArray(32), in.readVarLong(), in.readByte(), in.readVarLong(), in.readBoolean());
            }
            seats[i] = new Seat(name, bet, lastBet, insurance, answered, hands);
        }
        // The trailing fields are read inside the argument list. Left-to-right evaluation keeps
        // them in write's order, so their order must match write's last nine writes.
        return new BlackjackState(phase, clock, round, dealer, turnSeat, turnHand, seats, in.readByte(),
                in.readLong(), in.readVarLong(), in.readVarLong(), in.readLongArray(), in.readBoolean(),
                in.readBoolean(), in.readBoolean(), in.readBoolean());
    }
}
