package com.cylaro.mod.casino.net;

import net.minecraft.network.FriendlyByteBuf;

/**
 * What the booth shows.
 *
 * @param drink     what is in hand, -1 when nothing is
 * @param clan      the guest's clan
 * @param clanColor the clan's colour, RGB
 */
public record BoothState(int drink, long servedAt, String clan, int clanColor) {
    /** Drawn while nothing is in hand. */
    public static final BoothState EMPTY = new BoothState(-1, -1L, "", 0xFFFFFF);
    public static final int ARRIVES = 40;
    /** About two minutes. */
    public static final int STANDS = 4 * 600;

    /** The drink is shifted by one so that -1 goes out as a non-negative VarInt. */
    public void write(FriendlyByteBuf out) {
        out.writeVarInt(drink + 1);
        out.writeLong(servedAt);
        out.writeUtf(clan, 64);
        // The colour goes out as a full four-byte int, so any RGB value survives.
        out.writeInt(clanColor);
    }

    public static BoothState read(FriendlyByteBuf in) {
        // This undoes the shift: a 0 on the wire reads back as -1, nothing in hand.
        return new BoothState(in.readVarInt() - 1, in.readLong(), in.readUtf(64), in.readInt());
    }
}
