package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Shuffle;
import com.cylaro.mod.casino.net.ShuffleState;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Shuffleboard at a station. {@code NEW} starts a game for the players standing there, in seat order ({@code a}
 * picks {@link Shuffle#FREE} over doubles for four); each end is thrown from alternate ends of the court, the
 * first side turning about. {@code CHARGE} shows the lean and strength being drawn, {@code SLIDE_ONE} delivers
 * the weight from the middle of the end: both as {@link Double#doubleToLongBits} in {@code a} and {@code b}.
 */
final class ShuffleTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    private int game, turn, slid, end, winner = -1, weight;
    private int[] seats = {}, points = {};
    private boolean reversed, setup = true;
    private String said = "";
    private Shuffle.Board before = new Shuffle.Board(), now = new Shuffle.Board();
    private float lean, strength;
    private long slidAt;
    /** The steps the weight on the court takes to stop, worked out when it was slid; -1 when all lie still. */
    private int flight = -1;

    ShuffleTable(CasinoServer.Table table) {
        this.table = table;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public void sit(int seat) { }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    /** The weight slid next, and the place that slides it: doubles partners take alternate ends. */
    private int next() {
        return Shuffle.order((end - 1) % points.length, points.length).get(slid);
    }

    private int thrower(int w) {
        int side = w / Shuffle.EACH;
        return game == Shuffle.PRACTICE ? 0 : game == Shuffle.DOUBLES ? side + (reversed ? 2 : 0) : side;
    }

    private String side(int side) {
        String names = IntStream.range(0, seats.length).filter(p -> (game == Shuffle.DOUBLES ? p % 2
                : game == Shuffle.PRACTICE ? 0 : p) == side).mapToObj(p -> table.name(seats[p]))
                .collect(Collectors.joining(" and "));
        return names.isEmpty() ? "Side " + (side + 1) : names;
    }

    @Override
    public void leave(int seat) {
        if (!setup && IntStream.of(seats).anyMatch(s -> s == seat)) {
            setup = true;
            said = table.name(seat) + " left; the game is over.";
        }
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        if (action == Shuffle.NEW) {
            if (!setup || flight >= 0) return false;
            seats = IntStream.range(0, Shuffle.SEATS).filter(s -> table.at[s] != null).toArray();
            game = Shuffle.game(seats.length, a == Shuffle.FREE ? Shuffle.FREE : Shuffle.DOUBLES);
            points = new int[Shuffle.sides(game, seats.length)];
            end = 1;
            slid = 0;
            winner = -1;
            reversed = setup = false;
            now = new Shuffle.Board();
            before = now.copy();
            weight = next();
            turn = thrower(weight);
            said = Shuffle.name(game) + ": " + table.name(seats[turn]) + " slides first.";
            return true;
        }
        if (setup || flight >= 0 || seats[turn] != seat || (action != Shuffle.CHARGE && action != Shuffle.SLIDE_ONE))
            return false;
        lean = (float) PoolTable.real(a);
        strength = (float) Math.max(0, Math.min(1, PoolTable.real(b)));
        if (action == Shuffle.SLIDE_ONE) {
            // The last end stays on the court until its first weight of the next.
            if (slid == 0) now = new Shuffle.Board();
            before = now.copy();
            weight = next();
            flight = Shuffle.slide(now, weight, 0, lean, strength, null);
            slidAt = table.level.getGameTime();
            slid++;
            said = "";
        }
        return true;
    }

    @Override
    public boolean tick() {
        if (flight < 0 || (table.level.getGameTime() - slidAt) * Shuffle.STEPS_A_TICK < flight) return false;
        flight = -1;
        if (setup) return true;
        if (Shuffle.deadShort(now, weight)) said = "Short of the line: the weight comes off.";
        if (slid < points.length * Shuffle.EACH) {
            turn = thrower(weight = next());
            return true;
        }
        int[] won = Shuffle.score(now, points.length);
        if (won[0] < 0) {
            said = "End " + end + ": nothing scores.";
        } else {
            points[won[0]] += won[1];
            said = "End " + end + ": " + won[1] + " to " + side(won[0]) + ".";
            if (points[won[0]] >= Shuffle.TO_WIN) {
                winner = won[0];
                setup = true;
                said += " Game to " + side(won[0]) + "!";
                return true;
            }
        }
        end++;
        slid = 0;
        reversed = !reversed;
        turn = thrower(weight = next());
        return true;
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new ShuffleState(table.players(Shuffle.SEATS), table.playerNames(Shuffle.SEATS), game, seats, points, turn, slid,
                end, reversed, setup, winner, said, before, weight, lean, strength, slidAt, now).write(out);
    }
}
