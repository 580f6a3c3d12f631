/*
 * Carries one slot machine snapshot: the player, the phase, the bet, the stake steps, the reel
 * stops, spin and nudge counters, the win, the bonus wheel, the jackpot flag, the age and the
 * balance. read takes the fields in the same order write emits them. The two constant groups reuse
 * the values 1 and 2, so a value from one group cannot tell you which group it came from.
 */
package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

public record SlotState(String player, int phase, long bet, long[] steps, int[] stops, int seq, int spun, int nudged,
                        long win, int wheel, long wheelWin, boolean jackpot, int age, long balance) {

    public static final int IDLE = 0;
    public static final int OPEN = 1;
    public static final int DONE = 2;

    public static final int SPIN = 1;
    public static final int RESPIN = 2;
    public static final int NUDGE = 3;
    public static final int COLLECT = 4;

    public void write(FriendlyByteBuf out) {
        // The player name is capped at 64 characters on both sides.
        out.writeUtf(player, 64);
        out.writeByte(phase);
        out.writeVarLong(bet);
        out.writeLongArray(steps);
        // On read, stops is capped at 8 entries.
        out.writeVarIntArray(stops);
        out.writeVarInt(seq);
        // phase, spun and nudged are signed bytes, so they round-trip only within -128..127.
        out.writeByte(spun);
        out.writeByte(nudged);
        out.writeVarLong(win);
        // wheel is a fixed 4-byte int, unlike the VarInt fields, and must be read with readInt.
        out.writeInt(wheel);
        out.writeVarLong(wheelWin);
        out.writeBoolean(jackpot);
        out.writeVarInt(age);
        out.writeLong(balance);
    }

    public static SlotState read(FriendlyByteBuf in) {
        // The argument order matches the write order and the record's component order.
        return new SlotState(in.readUtf(64), in.readByte(), in.readVarLong(), in.readLongArray(), in.readVarIntArray(8),
                in.readVarInt(), in.readByte(), in.readByte(), in.readVarLong(), in.readInt(), in.readVarLong(),
                in.readBoolean(), in.readVarInt(), in.readLong());
    }
}
