/*
 * Holds when a rope barrier opened and when it began closing, and open() turns these two times
 * into a 0..1 opening fraction. SHUT uses -1 for both times, which means never opened.
 */
package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

public record RopeState(long opened, long closing) {

    /**
     * The number of time units a full swing takes, either opening or closing.
     */
    public static final int SWING = 10;
    public static final RopeState SHUT = new RopeState(-1, -1);

    public void write(FriendlyByteBuf out) {
        out.writeLong(opened);
        out.writeLong(closing);
    }

    public static RopeState read(FriendlyByteBuf in) {
        return new RopeState(in.readLong(), in.readLong());
    }

    /**
     * Example: opened 100, closing 120. At time 105 this returns 0.5; at 125 it gives min(1,
     * 1-0.5), which is also 0.5; from 130 on it returns 0.
     */
    public double open(double time) {
        if (opened < 0 || time < opened) {
            return 0;
        }
        double out = Math.min(1, (time - opened) / SWING);
        if (closing < 0 || time < closing) {
            return out;
        }
        // Taking min with the opening value means a close that starts mid-swing never jumps above
        // the current opening.
        return Math.max(0, Math.min(out, 1 - (time - closing) / SWING));
    }
}
