/*
 * Carries a pool game snapshot. It holds per-seat rows for player, name, group and fouls, then the
 * turn and winner, the rack before the shot, the shot's angle, power and time, and the rack now.
 * Flags, aim, charging, the called ball, the last foul, the game mode and the play order follow.
 * Optional indices are shifted by one on the wire so that -1 is sent as 0. seat, place and alone
 * answer lookups on a decoded snapshot.
 */
package com.cylaro.mod.casino.net;

import com.cylaro.mod.casino.game.Pool;
import com.cylaro.mod.casino.game.PoolGame;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record PoolState(UUID[] players, String[] names, int[] groups, int turn, int winner, String said,
                        Pool.Rack before, float angle, float power, long shotAt, Pool.Rack now, boolean broken,
                        boolean ballInHand, boolean placed, boolean behindHead, int shooting, float aim,
                        int charging, int called, int[] fouls, String lastFoul, int game, int[] order) {

    /**
     * Empty seats are sent as this sentinel and come back as null after read.
     */
    private static final UUID NOBODY = new UUID(0L, 0L);

    /**
     * seat scans PoolGame.SEATS entries and returns -1 if no seat matches. who must be non-null
     * because equals is called on it, and null seats never match.
     */
    public int seat(UUID who) {
        for (int i = 0; i < PoolGame.SEATS; i++) {
            if (who.equals(players[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean alone() {
        return game == PoolGame.PRACTICE;
    }

    /**
     * place returns the position of a seat in order, for example order {2,0}, seat 0 gives 1, or
     * -1 if that seat is absent.
     */
    public int place(int seat) {
        for (int i = 0; i < order.length; i++) {
            if (order[i] == seat) {
                return i;
            }
        }
        return -1;
    }

    /**
     * players, names, groups and fouls must each hold at least PoolGame.SEATS entries.
     */
    public void write(FriendlyByteBuf out) {
        for (int i = 0; i < PoolGame.SEATS; i++) {
            out.writeUUID(players[i] == null ? NOBODY : players[i]);
            // A null name is sent as an empty string, so after read an empty seat has name ""
            // rather than null.
            out.writeUtf(names[i] == null ? "" : names[i]);
            out.writeVarInt(groups[i]);
            out.writeVarInt(fouls[i]);
        }
        out.writeVarInt(turn);
        // The shift keeps -1 as a one-byte VarInt 0 instead of a five-byte negative; the reader
        // subtracts 1, so -1 goes out as 0 and comes back as -1.
        out.writeVarInt(winner + 1);
        // said uses readUtf's default length limit, while lastFoul below is capped at 128
        // characters on both sides.
        out.writeUtf(said);
        rack(out, before);
        out.writeFloat(angle);
        out.writeFloat(power);
        out.writeLong(shotAt);
        rack(out, now);
        out.writeBoolean(broken);
        out.writeBoolean(ballInHand);
        out.writeBoolean(placed);
        out.writeBoolean(behindHead);
        // shooting, charging and called use the same +1 shift as winner, and read undoes it.
        out.writeVarInt(shooting + 1);
        out.writeFloat(aim);
        out.writeVarInt(charging + 1);
        out.writeVarInt(called + 1);
        out.writeUtf(lastFoul, 128);
        out.writeVarInt(game);
        // The order list is length-prefixed, and read keeps at most PoolGame.SEATS entries.
        out.writeVarInt(order.length);
        for (int seat : order) {
            out.writeVarInt(seat);
        }
    }

    /**
     * Writes Pool.BALLS entries as x, y and down in that order; the rack arrays must be at least
     * that long.
     */
    private static void rack(FriendlyByteBuf out, Pool.Rack r) {
        for (int i = 0; i < Pool.BALLS; i++) {
            out.writeDouble(r.x[i]);
            out.writeDouble(r.y[i]);
            out.writeBoolean(r.down[i]);
        }
    }

    /**
     * Mirrors the writer by filling a new Rack ball by ball in the same x, y, down order.
     */
    private static Pool.Rack rack(FriendlyByteBuf in) {
        Pool.Rack r = new Pool.Rack();
        for (int i = 0; i < Pool.BALLS; i++) {
            r.x[i] = in.readDouble();
            r.y[i] = in.readDouble();
            r.down[i] = in.readBoolean();
        }
        return r;
    }

    public static PoolState read(FriendlyByteBuf in) {
        UUID[] players = new UUID[PoolGame.SEATS];
        String[] names = new String[PoolGame.SEATS];
        int[] groups = new int[PoolGame.SEATS];
        int[] fouls = new int[PoolGame.SEATS];
        for (int i = 0; i < PoolGame.SEATS; i++) {
            UUID p = in.readUUID();
            players[i] = NOBODY.equals(p) ? null : p;
            names[i] = in.readUtf();
            groups[i] = in.readVarInt();
            fouls[i] = in.readVarInt();
        }
        int turn = in.readVarInt();
        // Undoes the +1 from write, so 0 becomes -1 again.
        int winner = in.readVarInt() - 1;
        String said = in.readUtf();
        Pool.Rack before = rack(in);
        float angle = in.readFloat();
        float power = in.readFloat();
        long shotAt = in.readLong();
        Pool.Rack now = rack(in);
        boolean broken = in.readBoolean();
        boolean ballInHand = in.readBoolean();
        boolean placed = in.readBoolean();
        boolean behindHead = in.readBoolean();
        int shooting = in.readVarInt() - 1;
        float aim = in.readFloat();
        int charging = in.readVarInt() - 1;
        int called = in.readVarInt() - 1;
        String lastFoul = in.readUtf(128);
        int game = in.readVarInt();
        int[] order = new int[Math.min(PoolGame.SEATS, in.readVarInt())];
        for (int i = 0; i < order.length; i++) {
            order[i] = in.readVarInt();
        }
        // The arguments follow the record's component order, which differs from the wire order:
        // fouls comes second to last here.
        return new PoolState(players, names, groups, turn, winner, said, before, angle, power, shotAt,
                now, broken, ballInHand, placed, behindHead, shooting, aim, charging, called, fouls, lastFoul,
                game, order);
    }
}
