/*
 * Carries a shared telescope view: one sitter, summoning value and age per seat, the viewer's
 * seat, a sequence number, figures, a list of float places, a bitmask of linked seats and a last
 * value. read rejects seat counts over eight and place lists over 256. seat, each summoning value
 * and last are shifted by one on the wire so that -1 is sent as 0.
 */
package com.cylaro.mod.casino.net;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record SkyState(UUID[] sitters, int[] summoning, int[] age, int seat, int seq, int[] figures,
                       float[] places, int linked, int last) {

    /**
     * Sitters are written as they are, so an empty seat must hold this sentinel rather than null;
     * taken checks for it.
     */
    public static final UUID NOBODY = new UUID(0L, 0L);

    private static final int MOST_SEATS = 8;

    public void write(FriendlyByteBuf out) {
        // sitters, summoning and age are parallel arrays, and the length of sitters drives the
        // loop.
        out.writeVarInt(sitters.length);
        for (int i = 0; i < sitters.length; i++) {
            out.writeUUID(sitters[i]);
            out.writeVarInt(summoning[i] + 1);
            out.writeVarInt(age[i]);
        }
        // seat -1, meaning the viewer is not seated, goes out as 0 and read restores it to -1.
        out.writeVarInt(seat + 1);
        out.writeVarInt(seq);
        out.writeVarIntArray(figures);
        out.writeVarInt(places.length);
        for (float p : places) {
            out.writeFloat(p);
        }
        out.writeVarInt(linked);
        out.writeVarInt(last + 1);
    }

    public static SkyState read(FriendlyByteBuf in) {
        int seats = in.readVarInt();
        // A count outside 0..8 stops the read with an exception before any arrays are allocated.
        if (seats < 0 || seats > MOST_SEATS) {
            throw new IllegalStateException("A telescope of " + seats + " seats");
        }
        UUID[] sitters = new UUID[seats];
        int[] summoning = new int[seats];
        int[] age = new int[seats];
        for (int i = 0; i < seats; i++) {
            sitters[i] = in.readUUID();
            summoning[i] = in.readVarInt() - 1;
            age[i] = in.readVarInt();
        }
        int seat = in.readVarInt() - 1;
        int seq = in.readVarInt();
        // figures is capped at 64 entries by readVarIntArray.
        int[] figures = in.readVarIntArray(64);
        int n = in.readVarInt();
        if (n < 0 || n > 256) {
            throw new IllegalStateException("A sky of " + n + " numbers");
        }
        float[] places = new float[n];
        for (int i = 0; i < n; i++) {
            places[i] = in.readFloat();
        }
        // linked is read before last, because that is the order they were written in.
        return new SkyState(sitters, summoning, age, seat, seq, figures, places, in.readVarInt(), in.readVarInt() - 1);
    }

    /**
     * Tests bit i, for example linked 5 (binary 101) marks seats 0 and 2. Java uses only the low
     * five bits of the shift, so i should stay within 0..31.
     */
    public boolean isLinked(int i) {
        return (linked >> i & 1) != 0;
    }

    /**
     * Returns -1 when the viewer has no valid seat, for example seat -1.
     */
    public int ownSummoning() {
        return seat >= 0 && seat < summoning.length ? summoning[seat] : -1;
    }

    /**
     * Bounds are checked first, so an index out of range is never taken.
     */
    public boolean taken(int i) {
        return i >= 0 && i < sitters.length && !NOBODY.equals(sitters[i]);
    }
}
