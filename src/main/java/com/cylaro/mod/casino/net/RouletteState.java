/*
 * Carries a roulette table snapshot: the round header, the past results, one Seat per seat with
 * its bets, and then the viewer's seat, balance, stake limits and stake steps. write and read must
 * use the same field order, and several fields are single signed bytes.
 */
package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

public record RouletteState(int phase, int clock, int age, int round, int result, int[] past, Seat[] seats,
                            int you, long balance, long least, long most, long[] steps) {

    /**
     * spots and amounts are parallel arrays, so amounts[i] is the stake placed on spots[i].
     */
    public record Seat(String name, int[] spots, long[] amounts, long won, boolean ready, boolean again) {

        /**
         * Sums every amount; a seat with no bets gives 0.
         */
        public long staked() {
            long sum = 0;
            for (long amount : amounts) {
                sum += amount;
            }
            return sum;
        }

        /**
         * Returns the amount for the first matching spot, or 0 when the spot has no bet. spots
         * must not be longer than amounts.
         */
        public long on(int spot) {
            for (int i = 0; i < spots.length; i++) {
                if (spots[i] == spot) {
                    return amounts[i];
                }
            }
            return 0;
        }
    }

    public void write(FriendlyByteBuf out) {
        out.writeByte(phase);
        out.writeVarInt(clock);
        out.writeVarInt(age);
        out.writeVarInt(round);
        // result is a signed byte, so it round-trips only within -128..127; -1, for example, comes
        // back intact.
        out.writeByte(result);
        out.writeVarIntArray(past);
        // Like the other byte fields, the seat count survives the round trip only up to 127.
        out.writeByte(seats.length);
        for (Seat seat : seats) {
            out.writeUtf(seat.name, 64);
            out.writeVarIntArray(seat.spots);
            out.writeLongArray(seat.amounts);
            out.writeVarLong(seat.won);
            out.writeBoolean(seat.ready);
            out.writeBoolean(seat.again);
        }
        out.writeByte(you);
        out.writeLong(balance);
        out.writeVarLong(least);
        out.writeVarLong(most);
        out.writeLongArray(steps);
    }

    public static RouletteState read(FriendlyByteBuf in) {
        int phase = in.readByte();
        int clock = in.readVarInt();
        int age = in.readVarInt();
        int round = in.readVarInt();
        int result = in.readByte();
        // On read, past is capped at 32 entries and each seat's spots at 256.
        int[] past = in.readVarIntArray(32);
        Seat[] seats = new Seat[in.readByte()];
        for (int i = 0; i < seats.length; i++) {
            seats[i] = new Seat(in.readUtf(64), in.readVarIntArray(256), in.readLongArray(),
                    in.readVarLong(), in.readBoolean(), in.readBoolean());
        }
        // The remaining reads, from you through steps, follow the order of the trailing writes.
        return new RouletteState(phase, clock, age, round, result, past, seats, in.readByte(),
                in.readLong(), in.readVarLong(), in.readVarLong(), in.readLongArray());
    }
}
