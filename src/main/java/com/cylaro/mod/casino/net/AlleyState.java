package com.cylaro.mod.casino.net;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * The state of a bowling alley: the bowler's own throws, and the rivals on the board.
 *
 * @param player null when there is no bowler
 * @param best   the best score on the board, held by {@code bestName}
 */
public record AlleyState(
        UUID player, String name, long startedAt, int score, int balls, boolean over, int best, String bestName,
        List<Rolled> rolls,
        /* The ball being charged; -1 when none is. */
        int charging,
        List<Rival> rivals,
        String winner, int winnerScore) {
    /** Most throws and most rivals read from one message. */
    private static final int MOST = 16;

    /** A throw: when it was rolled, its yaw and strength, and its score, -1 when it has none. */
    public record Rolled(long at, float yaw, float strength, int score) {}

    /** Another bowler's entry: their name, their score and their balls thrown. */
    public record Rival(String name, int score, int balls) {}

    /** Stands in for a null player on the wire. */
    private static final UUID NOBODY = new UUID(0, 0);

    /**
     * Fields go out in a fixed order that read follows one for one. A new field has to go in at
     * the same place in both.
     */
    public void write(FriendlyByteBuf out) {
        out.writeUUID(player == null ? NOBODY : player);
        // Every string in this message is limited to 32 characters, and write and read use the
        // same limit.
        out.writeUtf(name, 32);
        out.writeLong(startedAt);
        out.writeVarInt(score);
        out.writeVarInt(balls);
        out.writeBoolean(over);
        out.writeVarInt(best);
        out.writeUtf(bestName, 32);
        out.writeVarInt(rolls.size());
        for (Rolled r : rolls) {
            out.writeLong(r.at());
            out.writeFloat(r.yaw());
            out.writeFloat(r.strength());
            // The score is shifted by one so that -1, meaning no score, goes out as a non-negative
            // VarInt. Read subtracts the one again.
            out.writeVarInt(r.score() + 1);
        }
        // This uses the same shift, so no charge (-1) travels as 0.
        out.writeVarInt(charging + 1);
        out.writeVarInt(rivals.size());
        for (Rival r : rivals) {
            out.writeUtf(r.name(), 32);
            out.writeVarInt(r.score());
            out.writeVarInt(r.balls());
        }
        out.writeUtf(winner, 32);
        out.writeVarInt(winnerScore);
    }

    public static AlleyState read(FriendlyByteBuf in) {
        UUID p = in.readUUID();
        String name = in.readUtf(32);
        long startedAt = in.readLong();
        int score = in.readVarInt();
        int balls = in.readVarInt();
        boolean over = in.readBoolean();
        int best = in.readVarInt();
        String bestName = in.readUtf(32);
        // Counts are cut to MOST on read, but write sends every entry. Rolls and rivals must each
        // hold at most 16, or every field after them is read from the wrong bytes.
        int n = Math.min(MOST, in.readVarInt());
        List<Rolled> rolls = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so these reads run in write's order: at,
            // yaw, strength, score.
            rolls.add(new Rolled(in.readLong(), in.readFloat(), in.readFloat(), in.readVarInt() - 1));
        }
        int charging = in.readVarInt() - 1;
        int m = Math.min(MOST, in.readVarInt());
        List<Rival> rivals = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            rivals.add(new Rival(in.readUtf(32), in.readVarInt(), in.readVarInt()));
        }
        String winner = in.readUtf(32);
        int winnerScore = in.readVarInt();
        return new AlleyState(NOBODY.equals(p) ? null : p, name, startedAt, score, balls, over, best, bestName, rolls, charging, rivals, winner, winnerScore);
    }
}
