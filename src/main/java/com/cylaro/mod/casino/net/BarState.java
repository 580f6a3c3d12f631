/*
 * Carries one snapshot of the bar between sides: write puts the twelve fields on the buffer in
 * declaration order, and read takes them back in that same order into a new record, so the two
 * methods must change together.
 */
package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What the bar reports.
 *
 * @param phase one of EMPTY, POURING, SLIDING or HELD
 * @param level 0 to FULL
 */
public record BarState(
        String player, int sitter, int phase, int drink, int level, boolean sipping,
        int age, int tolerance, boolean cutOff, long balance, boolean vip, boolean soda) {
    public static final int EMPTY = 0;
    public static final int POURING = 1;
    public static final int SLIDING = 2;
    public static final int HELD = 3;
    /** The level of a full drink. */
    public static final int FULL = 1000;

    public void write(FriendlyByteBuf out) {
        out.writeUtf(player, 64);
        out.writeInt(sitter);
        out.writeByte(phase);
        out.writeVarInt(drink);
        out.writeVarInt(level);
        out.writeBoolean(sipping);
        out.writeVarInt(age);
        out.writeByte(tolerance);
        out.writeBoolean(cutOff);
        out.writeLong(balance);
        out.writeBoolean(vip);
        out.writeBoolean(soda);
    }

    public static BarState read(FriendlyByteBuf in) {
        // Java evaluates constructor arguments left to right, so these reads follow the write
        // order; phase and tolerance go out as single bytes, and readByte returns 0 to 127
        // unchanged.
        return new BarState(in.readUtf(64), in.readInt(), in.readByte(), in.readVarInt(),
                in.readVarInt(), in.readBoolean(), in.readVarInt(), in.readByte(), in.readBoolean(),
                in.readLong(), in.readBoolean(), in.readBoolean());
    }
}
