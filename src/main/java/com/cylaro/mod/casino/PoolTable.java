/*
 * Runs a pool game for everyone standing at a station. act checks each player's input against
 * whose turn it is, and rack sets up the seat order and the game type. A shot is simulated in full
 * when it is played and kept in rolling. tick waits until enough game time has passed for that
 * simulation to finish, then judges the shot with Cutthroat or EightBall (practice is not judged)
 * and moves the balls, fouls and turn. shooting, charging and called hold a seat or pocket, where
 * -1 means none, and write sends the whole state.
 */
package com.cylaro.mod.casino;

import com.cylaro.mod.casino.game.Cutthroat;
import com.cylaro.mod.casino.game.EightBall;
import com.cylaro.mod.casino.game.Pool;
import com.cylaro.mod.casino.game.PoolGame;
import com.cylaro.mod.casino.net.PoolState;

import java.util.Arrays;
import java.util.stream.IntStream;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Pool at a station. {@code NEW} racks for the players standing there, in seat order, the first breaking;
 * the shot runs on the ticks and is judged by {@link EightBall} or {@link Cutthroat} once every ball has
 * stopped. Angles, powers and table points travel as {@link Double#doubleToLongBits} in {@code a}/{@code b};
 * {@code CALL} takes the pocket in {@code a}; {@code DOWN} lays the drawn cue down again.
 */
final class PoolTable implements CasinoServer.Game {
    private final CasinoServer.Table table;
    /**
     * Both are indexed by seat, not by place in order; tick maps them to place order for the
     * judges and back.
     */
    private final int[] groups = new int[PoolGame.SEATS], fouls = new int[PoolGame.SEATS];
    /**
     * turn and winner are seats, not places in order; a game counts as won once winner is 0 or
     * more.
     */
    private int turn, winner = -1, shooting = -1, charging = -1, called = -1, game;
    private String said = "", lastFoul = "";
    /**
     * before is the table as the last shot began, and the judges compare it with the shot's
     * result; now is the live table.
     */
    private Pool.Rack before = Pool.racked(), now = before.copy();
    private float angle, power, aim;
    private long shotAt;
    private boolean broken, ballInHand, placed, behindHead;
    /** Seats in turn order; empty while no game is racked. */
    private int[] order = {};
    /** The shot on the table, worked out from before, angle and power when it was played. */
    private Pool.Outcome rolling;

    PoolTable(CasinoServer.Table table) {
        this.table = table;
    }

    @Override public boolean free(int seat) { return true; }
    @Override public void sit(int seat) { }
    @Override public boolean standing() { return true; }
    @Override public void refund() { }

    /**
     * Maps a seat to its index in order, or -1 if the seat is not playing; for example, order {1,
     * 3} and seat 3 give 1.
     */
    private int place(int seat) {
        return IntStream.range(0, order.length).filter(p -> order[p] == seat).findFirst().orElse(-1);
    }

    /** Whether it is this seat's turn to shoot in a running game. */
    private boolean up(int seat) {
        // Fails for everyone while a shot rolls, after a win, or once order is emptied.
        return order.length > 0 && winner < 0 && shooting < 0 && turn == seat;
    }

    /** An operand carrying a double's bits. */
    static double real(long bits) {
        return Double.longBitsToDouble(bits);
    }

    @Override
    public void leave(int seat) {
        // A drawn cue is dropped even for a seat that is not in the game.
        if (charging == seat) charging = -1;
        if (place(seat) < 0 || winner >= 0) return;
        if (game == PoolGame.CUTTHROAT) {
            // Cutthroat plays on without them: judge skips a gone player, and so does the turn here.
            int n = order.length, from = place(seat);
            // Walks the places after the leaver round the ring; for example, n = 3 and from = 1
            // give 2, 0, 1. It keeps the places whose seat is still occupied and that
            // Cutthroat.left counts above zero.
            int[] in = IntStream.range(1, n + 1).map(k -> (from + k) % n)
                    .filter(p -> table.at[order[p]] != null && Cutthroat.left(now, p, n) > 0).toArray();
            // With a shot still rolling no winner is named here; the judge in tick settles it
            // instead.
            if (in.length == 1 && shooting < 0) {
                winner = order[in[0]];
                said = table.name(seat) + " left. " + table.name(winner) + " wins!";
            } else if (in.length > 0 && turn == seat && shooting < 0) {
                // The turn passes to the first remaining player after the leaver, and only if it
                // was the leaver's turn.
                turn = order[in[0]];
            }
        } else if (game != PoolGame.PRACTICE) {
            // Emptying order ends the game: up fails for everyone, and a rolling shot is only laid
            // out in tick, not judged.
            order = new int[0];
            said = table.name(seat) + " left; the game is over.";
        }
    }

    @Override
    public boolean act(int seat, int action, long a, long b) {
        switch (action) {
            case Pool.NEW -> {
                // Re-racking is refused while a ball rolls, or while a game of two or more has all
                // its players still standing.
                boolean running = order.length > 1 && winner < 0
                        && IntStream.of(order).allMatch(s -> table.at[s] != null);
                if (shooting >= 0 || running) return false;
                rack();
            }
            case Pool.AIM -> {
                if (!up(seat)) return false;
                aim = (float) real(a);
            }
            case Pool.CHARGE -> {
                if (!up(seat)) return false;
                charging = seat;
            }
            case Pool.DOWN -> {
                if (charging != seat) return false;
                charging = -1;
            }
            case Pool.CALL -> {
                // Calling a pocket applies only to eight-ball, and the pocket must lie in 0 to
                // POCKET_COUNT - 1.
                if (!up(seat) || game == PoolGame.PRACTICE || game == PoolGame.CUTTHROAT || a < 0
                        || a >= Pool.POCKET_COUNT) return false;
                called = (int) a;
            }
            case Pool.PLACE -> {
                double x = real(a), y = real(b);
                if (!up(seat) || !ballInHand || !Pool.placeable(now, x, y, behindHead)) return false;
                now.x[Pool.CUE] = x;
                now.y[Pool.CUE] = y;
                now.down[Pool.CUE] = false;
                placed = true;
            }
            case Pool.SHOOT -> {
                // The cue has to be drawn first.
                if (!up(seat) || charging != seat) return false;
                angle = (float) real(a);
                // Power is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
                power = (float) Math.max(0, Math.min(1, real(b)));
                // The snapshot is what the judge compares against. The whole shot is simulated
                // here, and tick only waits out its length.
                before = now.copy();
                rolling = Pool.shoot(before, angle, power, null);
                shotAt = table.level.getGameTime();
                shooting = seat;
                charging = -1;
                // The ball in hand is spent by shooting.
                ballInHand = placed = false;
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Racks for everyone standing at the table, in seat order. */
    private void rack() {
        // Seats are taken in ascending order, and the first one breaks.
        order = IntStream.range(0, PoolGame.SEATS).filter(s -> table.at[s] != null).toArray();
        game = PoolGame.forPlayers(order.length);
        // Only cutthroat draws a random rack order.
        now = game == PoolGame.CUTTHROAT ? Pool.racked(Cutthroat.rackOrder(table.casino.random)) : Pool.racked();
        before = now.copy();
        Arrays.fill(groups, EightBall.OPEN);
        Arrays.fill(fouls, 0);
        turn = order[0];
        winner = charging = called = -1;
        broken = placed = false;
        // The break is taken with the cue ball in hand behind the head string.
        ballInHand = behindHead = true;
        angle = power = aim = 0;
        lastFoul = "";
        said = PoolGame.name(game) + ": " + table.name(turn) + " breaks.";
    }

    @Override
    public boolean tick() {
        // Judging waits until elapsed ticks times STEPS_A_TICK reach the simulated steps; for
        // example, 300 steps at 10 a tick settle 30 ticks after shotAt.
        if (shooting < 0 || (table.level.getGameTime() - shotAt) * Pool.STEPS_A_TICK < rolling.steps()) return false;
        Pool.Outcome shot = rolling;
        // next starts as the shooter's own place, so the shooter keeps the turn unless a judge
        // moves it.
        int seat = shooting, n = order.length, place = place(seat), next = place;
        rolling = null;
        shooting = -1;
        placed = false;
        // The game was abandoned mid-shot, so the balls are laid out but nothing is judged and the
        // turn stays as it was.
        if (order.length == 0) {
            now = shot.after();
            return true;
        }
        // The names are in place order, matching the indices the judges use.
        String[] names = IntStream.of(order).mapToObj(table::name).toArray(String[]::new);
        EightBall.Foul foul = EightBall.Foul.NONE;
        boolean rerack = false;
        if (game == PoolGame.PRACTICE) {
            now = shot.after();
            ballInHand = shot.scratched();
            behindHead = false;
            said = "";
        } else if (game == PoolGame.CUTTHROAT) {
            // Places whose player has left are marked so the judge skips them.
            boolean[] gone = new boolean[n];
            for (int p = 0; p < n; p++) gone[p] = table.at[order[p]] == null;
            Cutthroat.Verdict v = Cutthroat.judge(place, names, gone, broken, before, shot);
            rerack = v.rerack();
            now = rerack ? Pool.racked(Cutthroat.rackOrder(table.casino.random)) : v.rack();
            next = v.next();
            // The judges answer in places, and order turns them back into seats.
            winner = v.winner() < 0 ? -1 : order[v.winner()];
            foul = v.foul();
            ballInHand = v.ballInHand();
            behindHead = v.behindHead();
            said = v.said();
        } else {
            int[] g = IntStream.of(order).map(s -> groups[s]).toArray();
            EightBall.Verdict v = EightBall.judge(place, names, g, broken, before, shot, called);
            // A call holds for one shot only.
            called = -1;
            rerack = v.rerack();
            now = rerack ? Pool.racked() : shot.after();
            if (v.spotEight()) {
                double[] spot = Pool.footSpot(now);
                now.down[Pool.EIGHT] = false;
                now.x[Pool.EIGHT] = spot[0];
                now.y[Pool.EIGHT] = spot[1];
            }
            for (int p = 0; p < n; p++) groups[order[p]] = v.groups()[p];
            // For example, with n = 2, place 1 that does not go on gives 0.
            next = v.goesOn() ? place : (place + 1) % n;
            winner = v.winner() < 0 ? -1 : order[v.winner()];
            foul = v.foul();
            ballInHand = v.ballInHand();
            behindHead = v.behindHead();
            said = v.said();
        }
        if (foul != EightBall.Foul.NONE) {
            // The foul is charged to the shooter's seat, and its reason is kept for display.
            fouls[seat]++;
            lastFoul = foul.why;
        }
        if (rerack) ballInHand = behindHead = true;
        // After a rerack the next shot is judged as a break again.
        broken = !rerack;
        // A cue ball in a pocket comes back on the head string for the one who has it in hand.
        if (now.down[Pool.CUE]) {
            double[] spot = Pool.spot(now);
            now.down[Pool.CUE] = false;
            now.x[Pool.CUE] = spot[0];
            now.y[Pool.CUE] = spot[1];
        }
        // next is a place in order, while turn holds the seat.
        turn = order[next];
        return true;
    }

    @Override
    public void write(FriendlyByteBuf out, int you, long balance) {
        new PoolState(table.players(PoolGame.SEATS), table.playerNames(PoolGame.SEATS), groups, turn, winner, said,
                before, angle, power, shotAt, now, broken, ballInHand, placed, behindHead, shooting, aim, charging, called,
                fouls, lastFoul, game, order).write(out);
    }
}
